/*
 * Marker proxy that types a jni4net-wrapped CLR object as java.lang.Cloneable and declares no
 * methods.
 */
package java_.lang;

import net.sf.jni4net.attributes.ClrProxy;

/**
 @hide 
 */
@ClrProxy
class __Cloneable
    extends system.Object
    implements java.lang.Cloneable
{

    protected __Cloneable(net.sf.jni4net.inj.INJEnv __env, long instance) { super(__env, instance); }
    
}
