/*
 * The logged-in employee's profile: ids, name, photo, department, position, province, city,
 * service area, sex, ID number, own phone and manager phone. The fields are set by JSON parsing,
 * as UtilRulesTest shows, and read through getters. Phone alone can be changed afterwards.
 */
package com.garredex.watercar.employee.vo;

import java.io.Serializable;

/**
 * 登录的员工（保存在首选项中，所以可序列化）
 */
public class User implements Serializable {

    /**
     * Fixed version id. Changing it, or changing the fields in an incompatible way, makes objects
     * saved earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String employeeNumber;
    private String realName;
    private String photo;
    private String department;
    private String position;
    private String province;
    private String city;
    private String sex;
    private String IDNumber;
    private String serviceArea;
    private String phone;
    private String managerPhone;

    public String getId() {
        return id;
    }

    public String getEmployeeNumber() {
        return employeeNumber;
    }

    public String getRealName() {
        return realName;
    }

    public String getPhoto() {
        return photo;
    }

    public String getDepartment() {
        return department;
    }

    public String getPosition() {
        return position;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getSex() {
        return sex;
    }

    public String getIDNumber() {
        return IDNumber;
    }

    public String getServiceArea() {
        return serviceArea;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * The only mutator. Every other field changes only by parsing a new object.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getManagerPhone() {
        return managerPhone;
    }
}
