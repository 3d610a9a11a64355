/*
 * jni4net proxy through which a CLR object acts as java.lang.Appendable. Each append overload is a
 * native call, and the bridge links it to the JVM signature in its ClrMethod annotation.
 */
package java_.lang;

import net.sf.jni4net.attributes.ClrMethod;
import net.sf.jni4net.attributes.ClrProxy;

/**
 @hide 
 */
@ClrProxy
class __Appendable
    extends system.Object
    implements java.lang.Appendable
{

    protected __Appendable(net.sf.jni4net.inj.INJEnv __env, long instance) { super(__env, instance); }
    
    @ClrMethod("(C)Ljava/lang/Appendable;")
    public native java.lang.Appendable append(char p0);
    
    @ClrMethod("(Ljava/lang/CharSequence;)Ljava/lang/Appendable;")
    public native java.lang.Appendable append(java.lang.CharSequence p0);
    
    /**
     * The descriptor must match the Java parameters exactly, one CharSequence and two ints here,
     * or the bridge cannot pick this overload.
     */
    @ClrMethod("(Ljava/lang/CharSequence;II)Ljava/lang/Appendable;")
    public native java.lang.Appendable append(java.lang.CharSequence p0, int p1, int p2);
    
}
