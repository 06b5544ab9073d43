package net.tsz.afinal.http;

/**
 * Stand-in for the afinal HTTP client's callback (no registry serves afinal): the request's
 * start, download progress, result and failure. Subclasses override what they need.
 */
public abstract class AjaxCallBack<T> {

    public void onStart() {
    }

    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
