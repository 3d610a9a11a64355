package java_.lang;

import net.sf.jni4net.attributes.ClrMethod;
import net.sf.jni4net.attributes.ClrProxy;

/**
 @hide 
 */
@ClrProxy
class __Comparable
    extends system.Object
    implements java.lang.Comparable
{

    protected __Comparable(net.sf.jni4net.inj.INJEnv __env, long instance) { super(__env, instance); }
    
    /**
     * Raw Comparable, so the argument type is plain Object and is not checked at compile time.
     */
    @ClrMethod("(Ljava/lang/Object;)I")
    public native int compareTo(java.lang.Object p0);
    
}
