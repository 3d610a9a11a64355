package de.galrivio.sopas.zero.api;

import java.util.Map;

/**
 * This Interface can be used to access a bean and its configuration (arg
 * config). The configuration contains the in parameters of the bean.
 * 
 * <code>
 * &lt;configuration&gt;
 *   &lt;bean id="Test" setId="beanMain"/&gt;
 *   &lt;argList id="beanMain"&gt;
 *     &lt;arg id="IL_ID" type="string" value="1"/&gt;
 *     &lt;arg id="MOD_ID" type="string" value="M1"/&gt;
 *     &lt;arg id="INSTANCE_NAME" type="textRef" value="TEST_T"/&gt;
 *   &lt;/argList&gt;
 * &lt;/configuration&gt;
 * </code>
 */
public interface IZABean {

    /**
     * Return the logical name of this bean.
     * 
     * @return the logical name of this bean
     */
    String getName();

    /**
     * Return the instantiated bean class.
     * 
     * @return the instantiated bean class
     */
    Object getBeanInstance();

    /**
     * Returns the collected arguments in a map [id, value].
     * 
     * @return the collected arguments in a map [id, value]
     */
    Map<String, Object> getArguments();
}
