/*
 * jni4net proxy that lets a wrapped CLR object act as java.io.Flushable. Its flush() is a native
 * call across the bridge.
 */
package java_.io;

import net.sf.jni4net.attributes.ClrMethod;
import net.sf.jni4net.attributes.ClrProxy;

/**
 @hide 
 */
@ClrProxy
class __Flushable
    extends system.Object
    implements java.io.Flushable
{

    protected __Flushable(net.sf.jni4net.inj.INJEnv __env, long instance) { super(__env, instance); }
    
    @ClrMethod("()V")
    public native void flush();
    
}
