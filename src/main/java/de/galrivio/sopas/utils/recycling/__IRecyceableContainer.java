/*
 * Proxy that forwards the container calls, capacity, class ID and reset, as native methods to a
 * .NET-side object bound by the handle passed to the constructor.
 */
package de.galrivio.sopas.utils.recycling;

import net.sf.jni4net.attributes.ClrMethod;
import net.sf.jni4net.attributes.ClrProxy;
import net.sf.jni4net.inj.INJEnv;

@ClrProxy
class __IRecyceableContainer extends system.Object implements de.galrivio.sopas.utils.recycling.IRecyceableContainer {

	protected __IRecyceableContainer(INJEnv env, long handle) {
		
		super(env, handle);
	}

	@ClrMethod("()I")
	public native int getCapacity();

	@ClrMethod("()I")
	public native int getClazzID();

	@ClrMethod("()V")
	public native void reset();
	
	
}
