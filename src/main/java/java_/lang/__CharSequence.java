/*
 * jni4net proxy exposing a CLR object as java.lang.CharSequence, with every accessor implemented
 * natively on the CLR side.
 */
package java_.lang;

import net.sf.jni4net.attributes.ClrMethod;
import net.sf.jni4net.attributes.ClrProxy;

/**
 @hide 
 */
@ClrProxy
class __CharSequence
    extends system.Object
    implements java.lang.CharSequence
{

    protected __CharSequence(net.sf.jni4net.inj.INJEnv __env, long instance) { super(__env, instance); }
    
    @ClrMethod("(I)C")
    public native char charAt(int p0);
    
    @ClrMethod("()I")
    public native int length();
    
    @ClrMethod("(II)Ljava/lang/CharSequence;")
    public native java.lang.CharSequence subSequence(int p0, int p1);
    
    /**
     * toString is also forwarded natively, so string conversion reflects the CLR object rather
     * than Object's default.
     */
    @ClrMethod("()Ljava/lang/String;")
    public native java.lang.String toString();
    
}
