// Stand-in for the afinal library (net.tsz.afinal), not served by any registry; written from the app's calls.
package net.tsz.afinal.http;

/**
 * Result of a FinalHttp request, delivered on the main thread. T is the reply text (the app uses
 * Object). Every method may be overridden; the overrides call super.
 */
public abstract class AjaxCallBack<T> {
    /** Before the request is sent. */
    public void onStart() {
    }

    /** The reply body of a 2xx reply. */
    public void onSuccess(T t) {
    }

    /** errorNo is the HTTP code of a non-2xx reply, 0 for a transport error. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
