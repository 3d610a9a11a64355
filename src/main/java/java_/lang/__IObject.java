/*
 * Proxy for IObject that does not extend system.Object. Its constructor always throws
 * system.InvalidOperationException, so it cannot be instantiated.
 */
package java_.lang;

import net.sf.jni4net.attributes.ClrProxy;

/**
 @hide 
 */
@ClrProxy
class __IObject
    implements IObject
{

    protected __IObject(net.sf.jni4net.inj.INJEnv __env, long instance) { throw new system.InvalidOperationException("Unexpected call");}
    
}
