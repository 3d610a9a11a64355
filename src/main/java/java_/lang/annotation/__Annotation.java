/*
 * jni4net proxy exposing a CLR object as java.lang.annotation.Annotation. annotationType,
 * toString, equals and hashCode are all native calls into the bridge.
 */
package java_.lang.annotation;

import net.sf.jni4net.attributes.ClrMethod;
import net.sf.jni4net.attributes.ClrProxy;

/**
 @hide 
 */
@ClrProxy
class __Annotation
    extends system.Object
    implements java.lang.annotation.Annotation
{

    protected __Annotation(net.sf.jni4net.inj.INJEnv __env, long instance) { super(__env, instance); }
    
    @ClrMethod("()Ljava/lang/Class;")
    public native java.lang.Class annotationType();

    /**
     * Because equals and hashCode are both forwarded, equality and hashing of this proxy follow
     * the CLR object's own rules.
     */
    @ClrMethod("(Ljava/lang/Object;)Z")
    public native boolean equals(java.lang.Object p0);

    @ClrMethod("()I")
    public native int hashCode();

    @ClrMethod("()Ljava/lang/String;")
    public native java.lang.String toString();
    
}
