/*
 * jni4net proxy exposing a CLR object as java.lang.Iterable. iterator() is native and returns a
 * raw java.util.Iterator.
 */
package java_.lang;

import net.sf.jni4net.attributes.ClrMethod;
import net.sf.jni4net.attributes.ClrProxy;

/**
 @hide 
 */
@ClrProxy
class __Iterable
    extends system.Object
    implements java.lang.Iterable
{

    protected __Iterable(net.sf.jni4net.inj.INJEnv __env, long instance) { super(__env, instance); }
    
    @ClrMethod("()Ljava/util/Iterator;")
    public native java.util.Iterator iterator();
    
}
