/*
 * Builds a description that exposes only the configured variable and file names and nothing else;
 * every getter and the other list methods return null. The info and reader arguments are ignored.
 * The name sets are fields of the provider, so every description returned by getDescription shares
 * and refills the same two sets.
 */
package de.galrivio.sopas.scl;

import de.galrivio.sopas.typesystem.definition.IEventOutType;
import de.galrivio.sopas.typesystem.definition.IFileType;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.IVariableType;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class FilteredDescriptionProvider extends DescriptionProvider {

	/**
	 * Either array may be null, which makes the matching list method return an empty list.
	 */
	String[] m_filterVariableNames = null;
	String[] m_filterFileNames = null;
	final HashSet<String> m_variableNames = new HashSet<String>();
	final HashSet<String> m_fileNames = new HashSet<String>();

	public FilteredDescriptionProvider(String[] variableNameFilter, String[] fileNameFilter) {
		m_filterVariableNames = variableNameFilter;
		m_filterFileNames = fileNameFilter;
	}

	@Override
	public IDeviceDescription getDescription(IDeviceInfo info, ISDDReader reader) throws IOException {
		return new IDeviceDescription() {

			@Override
			public ConditionDescription getCondition(String name) {
				return null;
			}

			@Override
			public IDeviceIdent getDeviceIdent() {
				return null;
			}

			@Override
			public IEventOutType getEvent(String name) {
				return null;
			}

			@Override
			public IFileType getFile(String name) {
				return null;
			}

			@Override
			public IMethodInType getMethod(String name) {
				return null;
			}

			@Override
			public IUserLevelDefinition getUserLevelDefinition() {
				return null;
			}

			@Override
			public IVariableType getVariable(String name) {
				return null;
			}

			@Override
			public IVariantFilter getVariantFilter() {
				return null;
			}

			@Override
			public Collection<String> listConditions() {
				return null;
			}

			@Override
			public Collection<String> listEvents() {
				return null;
			}

			@Override
			public Collection<String> listFiles() {
				if (m_filterFileNames == null) {
					return Collections.emptyList();
				}
				else {
					// Copies the filter names into the shared set on each call; the HashSet drops
					// repeats, so a filter of a, a, b yields a two-element set and repeated calls
					// do not grow it. The set itself is returned, not a read-only view.
					for (String name : m_filterFileNames) {
						m_fileNames.add(name);
					}
					return m_fileNames;
				}
			}

			@Override
			public Collection<String> listMethods() {
				return null;
			}

			@Override
			public Collection<String> listVariables() {
				if (m_filterVariableNames == null) {
					return Collections.emptyList();
				}
				else {
					for (String name : m_filterVariableNames) {
						m_variableNames.add(name);
					}
					return m_variableNames;
				}

			}
		};
	}
}
