package de.galrivio.sopas.zero.api;

import java.util.Map;

/**
 * This interface holds the bean configuration data which is associated with a
 * bean config.
 */
public interface IZABeanConfiguration {

    String getName();

    String getResolvedBeanName();

    Map<String, Object> getArguments();

}
