/*
 * Proxy exposing a .NET-side object as an IRecycleable; getClazzID and reset are native calls
 * bound to the given environment and handle.
 */
package de.galrivio.sopas.utils.recycling;

import net.sf.jni4net.attributes.ClrMethod;
import net.sf.jni4net.attributes.ClrProxy;
import net.sf.jni4net.inj.INJEnv;

@ClrProxy
class __IRecycleable extends system.Object implements de.galrivio.sopas.utils.recycling.IRecycleable {

	protected __IRecycleable(INJEnv env, long handle) {
		
		super(env, handle);
	}

	@ClrMethod("()I")
	public native int getClazzID();

	@ClrMethod("()V")
	public native void reset();

}
