/*
 * jni4net proxy that lets a wrapped CLR object act as java.io.Closeable. Its close() is a native
 * call across the bridge.
 */
package java_.io;

import net.sf.jni4net.attributes.ClrMethod;
import net.sf.jni4net.attributes.ClrProxy;

/**
 @hide 
 */
@ClrProxy
class __Closeable
    extends system.Object
    implements java.io.Closeable
{

    protected __Closeable(net.sf.jni4net.inj.INJEnv __env, long instance) { super(__env, instance); }
    
    @ClrMethod("()V")
    public native void close();
    
}
