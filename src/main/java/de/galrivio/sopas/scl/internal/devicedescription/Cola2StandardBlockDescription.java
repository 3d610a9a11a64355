/*
 * Builds and caches a device description holding one method, GetOldDeviceInfo (communication name
 * getoDI), which takes no arguments and returns a struct named DeviceIdent. DeviceIdent has one
 * member, an array named entries of length DEVICE_INFO_MAX_ARRAY_LENGTH that is not fixed-length.
 * Each entry is a flexArray struct made of a 4-character fixed-length string id and a value array
 * of length 64 that is not fixed-length, holding USInt elements that default to 0. getInstance
 * builds the description on its first call through createInstance and then keeps returning that
 * same object.
 */
package de.galrivio.sopas.scl.internal.devicedescription;

import de.galrivio.sopas.scl.DeviceDescription;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.typesystem.staticimpl.ArrayType;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.MethodInType;
import de.galrivio.sopas.typesystem.staticimpl.ReturnValueType;
import de.galrivio.sopas.typesystem.staticimpl.StringType;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.typesystem.staticimpl.USIntType;

/**
 * COLA 2 standard block description
 *
 */
public final class Cola2StandardBlockDescription
{
    /**
     * stored instance
     */
    private static IDeviceDescription ms_instance = null;
    
    /**
     * length of next array (= "entries")
     */
    private static final int DEVICE_INFO_MAX_ARRAY_LENGTH = 128;
    
    /**
     * get a COLA 2 standard block description instance
     * 
     * @return the ready to use instance
     */
    public static IDeviceDescription getInstance()
    {
        // The description is built only while nothing is stored yet, so every later call returns
        // the object built first and all callers share it.
        if(ms_instance == null)
        {
            // createInstance does not store its result; the caching happens only here.
            ms_instance = createInstance();
        }
        return ms_instance;
    }
    
    /**
     * build a COLA 2 standard block description
     * 
     * @return the ready to use instance
     */
    private static IDeviceDescription createInstance()
    {
        // Each entry is a "flexArray" struct holding a fixed-length id and a dynamic-length value array
        
        // create entries type
        ArrayType entriesType =
            new ArrayType.Builder(DEVICE_INFO_MAX_ARRAY_LENGTH,
                new StructType.Builder()
                             .element(new BasicTypeType.Builder(new StringType.Builder(4).fixedLength(true)
                                                                                         .build())
                                                              .name("id")
                                                              .build())
                             .element(new ArrayType.Builder(64, new BasicTypeType.Builder(new USIntType.Builder().defaultValue((short)0)
                                                                                                                  .build())
                                                                                            .build())
                                                              .name("value")
                                                              .fixedLength(false)
                                                              .build())
                             .name("flexArray")
                             .build())
                                                   .fixedLength(false)
                                                   .name("entries")
                                                   .build();
                

        
        // create root
        StructType deviceIdentType = new StructType.Builder()
                                                    .element(entriesType)
                                                    .name("DeviceIdent").build();
        
        // create the GetOldDeviceInfo method with its return value
        MethodInType method = new MethodInType.Builder("GetOldDeviceInfo", 0)
                                                .communicationName("getoDI")
                                                .returnValue(new ReturnValueType.Builder(deviceIdentType).build())
                                                .build();
        
        // create description
        IDeviceDescription description = new DeviceDescription.Builder(new DeviceIdent("Cola2StandardBlock", "1.0"))
                                                                  .method(method)
                                                                  .build();
        
        // The returned description is named Cola2StandardBlock, version 1.0, and contains only the
        // GetOldDeviceInfo method.
        return description;
    }
}
