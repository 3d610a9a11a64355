package de.galrivio.sopas.utils.recycling;

import java.util.ArrayList;

/**
 * A list that can be pooled by the RecycleBin.
 */
public class RList extends ArrayList<Object> implements IRecycleable
{
	private static final long serialVersionUID = 1L;

	@Override
	public int getClazzID() {
		return CLAZZ_RLIST;
	}

	@Override
	public void reset() {
		clear();
	}
}
