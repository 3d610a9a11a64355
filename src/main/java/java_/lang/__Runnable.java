/*
 * jni4net proxy that lets a wrapped CLR object act as java.lang.Runnable. Its run() is executed
 * natively across the bridge.
 */
package java_.lang;

import net.sf.jni4net.attributes.ClrMethod;
import net.sf.jni4net.attributes.ClrProxy;

/**
 @hide 
 */
@ClrProxy
class __Runnable
    extends system.Object
    implements java.lang.Runnable
{

    protected __Runnable(net.sf.jni4net.inj.INJEnv __env, long instance) { super(__env, instance); }
    
    @ClrMethod("()V")
    public native void run();
    
}
