/*
 * Marker proxy that types a jni4net-wrapped CLR object as java.io.Serializable and has no methods
 * of its own.
 */
package java_.io;

import net.sf.jni4net.attributes.ClrProxy;

/**
 @hide 
 */
@ClrProxy
class __Serializable
    extends system.Object
    implements java.io.Serializable
{

    protected __Serializable(net.sf.jni4net.inj.INJEnv __env, long instance) { super(__env, instance); }
    
}
