/*
 * Declares an empty public class with no fields or methods.
 */
package cn.garredex.global;

public class AbAppData {
}
