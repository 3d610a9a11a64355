/*
 * Groups the device variables known under one name and device type: a non-vector container holds
 * one lazily resolved variable, and a vector container holds an ordered list of them with a
 * parallel list of per-element errors. Elements resolve through the shared helper only when read.
 * Lookups by SOPAS index subtract the SVIdx of the first resolved element, so the container's
 * index range starts there. Errors can be recorded for the whole container or for one vector
 * element.
 */
package de.galrivio.sopasplugin;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopasplugin.enums.CascadeDeviceType;
import de.galrivio.sopasplugin.exceptions.SopasVectorException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SopasDeviceVariableContainer
{

	private static final String TAG = "SopasContainerVar";

	private SopasDeviceVariableError error;
	private LazySopasDeviceVariable lazySopasDeviceVariable;
	private final List<LazySopasDeviceVariable> lazySopasDeviceVariableVectorList = new ArrayList<>(0);
	/**
	 * Kept the same length as the vector list: every add appends a null placeholder so
	 * setError(int, ...) and getError(int) address the same position.
	 */
	private final List<SopasDeviceVariableError> errorList = new ArrayList<>();
	private boolean hasError = false;

	private final SopasSerializationHelper helper;
	private final boolean isVector;
	/**
	 * Built from the name and device type; adds to a vector are accepted only under this same
	 * name.
	 */
	private final SopasVariableKey sopasVariableKey;

	public SopasDeviceVariableContainer(SopasSerializationHelper helper, String name, boolean
			isVector, CascadeDeviceType cascadeDeviceType)
	{
		this.helper = helper;
		this.isVector = isVector;
		this.sopasVariableKey = new SopasVariableKey(name, cascadeDeviceType);
	}

	public static String createVectorVariableName(String name, Integer index)
	{
		// Example: ("VAR", 3) gives "VAR_0003", ("VAR", 10) "VAR_000A": four hex digits, as the
		// device description names vector elements. getInnerIndex reads these digits back.
		String suffix =  String.format("_%04X", index);
		return name + suffix;
	}

	public SopasDeviceVariable getSopasDeviceVariable()
	{
		if (lazySopasDeviceVariable != null)
			return lazySopasDeviceVariable.getSopasDeviceVariable(helper);
		return null;
	}

	public SopasDeviceVariableContainer setSopasDeviceVariable(SopasDeviceVariable variable)
			throws SopasVectorException
	{
		// Only non-vector containers hold a single variable, and a vector must use
		// addSopasDeviceVariable instead. Returns this so calls can be chained.
		if (isVector)
		{
			throw new SopasVectorException("is vector = true");
		}
		lazySopasDeviceVariable = new LazySopasDeviceVariable(variable);
		return this;
	}

	public SopasDeviceVariable getSopasDeviceVariableWithSopasIndex(int sopasIndex)
	{
		Integer firstSopasIndex = getSopasIndex();
		if (firstSopasIndex == null)
			return null;
		// Example: first SVIdx 20 and sopasIndex 23 give vectorIndex 3, the fourth entry; a
		// negative or too large result gives null.
		int vectorIndex = sopasIndex - firstSopasIndex;
		SopasDeviceVariable sopasDeviceVariable = null;
		if(isVector())
		{
			// The bound counts all entries, resolved or not, while the base index comes from the
			// first entry that resolved.
			if (vectorIndex >= 0 && vectorIndex < getSopasDeviceVariableVectorListSize()
				)
			{
				sopasDeviceVariable =
					lazySopasDeviceVariableVectorList.get(vectorIndex).getSopasDeviceVariable(helper);
			}
		}
		else
		{
			if(lazySopasDeviceVariable != null)
			{
				// A single variable matches only its own SVIdx.
				if(vectorIndex == 0)
				{
					sopasDeviceVariable = lazySopasDeviceVariable.getSopasDeviceVariable(helper);
				}
			}
		}
		return sopasDeviceVariable;
	}

	/**
	 * Adds a SopasDeviceVariable to a container. It's not possible to add a SopasDeviceVariable to a
	 * non-vector container
	 */
	private int addSopasDeviceVariable(LazySopasDeviceVariable lazySopasDeviceVariable,
									   String name) throws
			SopasVectorException
	{
		if (!isVector)
			throw new SopasVectorException("Variable is no vector");
		if (!sopasVariableKey.getVariableName().equals(name))
			throw new SopasVectorException("Tried to add a sopasDeviceVariable of type " + name
					+ " to a vector container of type " + sopasVariableKey.getVariableName());
		lazySopasDeviceVariableVectorList.add(lazySopasDeviceVariable);
		errorList.add(null);
		return lazySopasDeviceVariableVectorList.size() - 1;
	}

	/**
	 * Adds a SopasDeviceVariable to a container. It's not possible to add a SopasDeviceVariable to a
	 * non-vector container
	 */
	public int addSopasDeviceVariable(SopasDeviceVariable sopasDeviceVariable, String name)
			throws
			SopasVectorException
	{
		if (!isVector)
			throw new SopasVectorException("Variable is not a vector");
		if (!sopasVariableKey.getVariableName().equals(name))
			throw new SopasVectorException("Tried to add a sopasDeviceVariable of type " + name
					+ " to a vector container of type " + sopasVariableKey.getVariableName());

		lazySopasDeviceVariableVectorList.add(new LazySopasDeviceVariable(sopasDeviceVariable));
		// Returns the new element's position, which is the index setError and getError expect.
		errorList.add(null);
		return lazySopasDeviceVariableVectorList.size() - 1;
	}

	public SopasDeviceVariableContainer setError(int vectorListIndex, Throwable e)
	{
		hasError = true;
		// set, not add: the position must already exist from an add, otherwise the list throws
		// IndexOutOfBoundsException.
		errorList.set(vectorListIndex, new SopasDeviceVariableError(e));
		return this;
	}

	private void setError(int vectorListIndex, SopasDeviceVariableError error)
	{
		hasError = true;
		errorList.set(vectorListIndex, error);
	}

	public SopasDeviceVariableError getError()
	{
		return error;
	}

	public SopasDeviceVariableContainer setError(Throwable e)
	{
		hasError = true;
		// Container-wide error, kept apart from the per-element errors and returned by getError().
		error = new SopasDeviceVariableError(e);
		return this;
	}

	public SopasDeviceVariableError getError(int vectorListIndex)
	{
		return errorList.get(vectorListIndex);
	}

	public int getSopasDeviceVariableVectorListSize()
	{
		if (lazySopasDeviceVariableVectorList != null)
			return lazySopasDeviceVariableVectorList.size();
		return 0;
	}

	public List<SopasDeviceVariable> getSopasDeviceVariableVectorList()
	{
		List<SopasDeviceVariable> sopasDeviceVariables = new ArrayList<>();
		for (LazySopasDeviceVariable lazySopasDeviceVariable : lazySopasDeviceVariableVectorList)
		{
			// Entries that do not resolve are left out, so positions in the returned list can
			// differ from those in the underlying list.
			if (lazySopasDeviceVariable.getSopasDeviceVariable(helper) != null)
			{
				sopasDeviceVariables.add(lazySopasDeviceVariable.getSopasDeviceVariable(helper));
			}
		}
		return sopasDeviceVariables;
	}

	public String getVariableName()
	{
		return sopasVariableKey.getVariableName();
	}

	public boolean isVector()
	{
		return isVector;
	}

	public SopasVariableKey getKey()
	{
		return sopasVariableKey;
	}


	public JSONArray toJSON() throws JSONException, DAException
	{
		JSONArray jsonArray = new JSONArray();
		if (!isVector)
		{
			// A non-vector result is still an array, holding one element.
			jsonArray.put(lazySopasDeviceVariable.toJSON());
		} else
		{
			// Each element's JSON goes to its own list position, so array order matches add order.
			for (int i = 0; i < lazySopasDeviceVariableVectorList.size(); i++)
			{
				jsonArray.put(i, lazySopasDeviceVariableVectorList.get(i).toJSON());
			}
		}
		return jsonArray;
	}

	/**
	 * if is vector, returns the index of the first sopasdevicevariable, else
	 * the index of the sopasdevicevariable
	 *
	 * @return sopas index
	 */
	public Integer getSopasIndex()
	{
		// The SVIdx of the first resolved element is parsed as a decimal integer; the result is
		// null when no element resolves.
		if (isVector() && !getSopasDeviceVariableVectorList().isEmpty())
		{
			return Integer.valueOf(getSopasDeviceVariableVectorList().get(0).getSVIdx());
		} else if (!isVector() && getSopasDeviceVariable() != null)
		{
			return Integer.valueOf(getSopasDeviceVariable().getSVIdx());
		}
		return null;
	}

	public CascadeDeviceType getCascadeDeviceType()
	{
		return sopasVariableKey.getCascadeDeviceType();
	}
}
