/*
 * Converts between SOPAS device node trees and JSON in both directions, with no state kept between
 * calls. toJson walks a node recursively through the two varReader overloads and returns the value
 * wrapped under one key. fromJSON pushes parsed JSON into an existing node tree through varWriter,
 * recursing per object key and per array index. Flexible-length arrays are emptied and regrown to
 * the JSON length before their elements are written. Choice values travel as integers both ways.
 */
package de.galrivio.sopasplugin;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAUtils;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.serializer.nodes.FlexArrayHelper;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SopasJsonSerializer {
    /**
     * The result holds exactly one key, treeCtxKey if non-null, else the node's name; a number
     * node "speed" holding 5 with a null key gives {"speed":5}.
     */
    public static JSONObject toJson(IDANode infoNode, String treeCtxKey) throws DAException, JSONException {
        return varReader(infoNode, treeCtxKey);
    }

    /**
     * The given node is changed in place, and that same instance is returned.
     */
    public static IDANode fromJSON(Object jsonData, IDANode sopasNode) throws DAException, JSONException {
        varWriter(jsonData, sopasNode);

        return sopasNode;
    }

    /**
     * Dispatches on the runtime JSON type; strings and any other non-number, non-boolean value end
     * in setString with their toString form. For an object, each key names a child of sopasNode,
     * but a primitive value under a key goes to that child only when sopasNode is a struct,
     * otherwise to sopasNode itself.
     */
    private static void varWriter(Object jsonData, IDANode sopasNode) throws DAException, JSONException {
        if (jsonData instanceof JSONObject) {
            JSONObject jsonObj = (JSONObject)jsonData;
            Iterator<?> keys   = jsonObj.keys();

            while (keys.hasNext()) {
                Object   objKey        = keys.next();
                Object   objValue      = jsonObj.get(objKey.toString());
                IDANode  setNode;

                if (objValue instanceof JSONArray)
                {
                    JSONArray arrayNode = (JSONArray)objValue;
                    setNode             = sopasNode.getChild(objKey.toString());

                    // A fixed-length array keeps its size; otherwise removeAll plus one
                    // createFirst per JSON element makes the child count equal the JSON length
                    // before indices are looked up below.
                    if (!setNode.getArrayAttributes().isFixedLength())
                    {
                        FlexArrayHelper arrayHelper = new FlexArrayHelper(setNode);
                        arrayHelper.removeAll();

                        for (int i = 0; i < arrayNode.length(); i++)
                        {
                            arrayHelper.createFirst(true);
                        }
                    }

                    // Iterate
                    for (int i = 0; i < arrayNode.length(); i++) {
                        Object arrayChild  = arrayNode.get(i);
                        // Array children are addressed by decimal index names, so element 2 is
                        // getChild("2").
                        IDANode arraySopasChild = setNode.getChild(Integer.valueOf(i).toString());
                        varWriter(arrayChild, arraySopasChild);
                    }
                }
                else if (objValue instanceof JSONObject)
                {
                    setNode = sopasNode.getChild(objKey.toString());
                    varWriter(objValue, setNode);
                }
                else
                    varWriter(objValue, (sopasNode.isStruct() ? sopasNode.getChild(objKey.toString()) : sopasNode));
            }
        }
        else if (jsonData instanceof JSONArray) {
            JSONArray arrayNode = (JSONArray)jsonData;

            if (!sopasNode.getArrayAttributes().isFixedLength())
            {
                FlexArrayHelper arrayHelper = new FlexArrayHelper(sopasNode);
                arrayHelper.removeAll();

                for (int i = 0; i < arrayNode.length(); i++)
                {
                    arrayHelper.createFirst(true);
                }
            }

            for (int i = 0; i < arrayNode.length(); i++) {
                Object arrayChild  = arrayNode.get(i);
                IDANode arraySopasChild = sopasNode.getChild(Integer.valueOf(i).toString());
                varWriter(arrayChild, arraySopasChild);
            }
        }
        else if (jsonData instanceof Number) {
            // A choice node receives the int part of the number through the enum's getChoice;
            // other nodes get the number converted to the class of the value they currently hold.
            if (sopasNode.isChoice())
                sopasNode.setChoice(sopasNode.getChoiceAttributes().getEnum().getChoice(((Number)jsonData).intValue()));
            else
                sopasNode.setNumber(DAUtils.convertNumber((Number)jsonData, sopasNode.getNumber().getClass()));
        }
        else if (jsonData instanceof Boolean) {
            sopasNode.setBoolean((Boolean)jsonData);
        }
        else
            sopasNode.setString(jsonData.toString());

    }

    /**
     * Builds one object mapping each listed node's name to its value, for struct elements found
     * inside arrays; a node matching none of the checks is left out.
     */
    private static JSONObject varReader(List<IDANode> childs) throws DAInvalidTypeException, JSONException {
        JSONObject jsonObj = new JSONObject();
        for (IDANode oneChild : childs) {
            if (oneChild.isBoolean()) {
                jsonObj.put(oneChild.getName(), oneChild.getBoolean());
            }
            else if (oneChild.isArray()) {
                JSONArray jsonArray = new JSONArray();

                // Non-container elements are added through getValue, while nested arrays reuse the
                // single-node overload and are unwrapped by their own name.
                for (IDANode arrayChild : oneChild.getChildren()) {
                    if ((!arrayChild.isArray()) && (!arrayChild.isStruct()))
                        jsonArray.put(arrayChild.getValue());
                    else
                        jsonArray.put(arrayChild.isArray() ? varReader(arrayChild, null).get(arrayChild.getName()) : varReader(arrayChild.getChildren()));
                }
                jsonObj.put(oneChild.getName(), jsonArray);
            }
            else if (oneChild.isStruct()) {
                JSONObject jsonChild = new JSONObject();

                for (IDANode structChild : oneChild.getChildren()) {
                    JSONObject structChildObj = varReader(structChild, null);
                    jsonChild.put(structChild.getName(), structChildObj.get(structChild.getName()));
                }
                jsonObj.put(oneChild.getName(), jsonChild);
            }
            else if (oneChild.isNumber()) {
                jsonObj.put(oneChild.getName(), oneChild.getNumber());
            }
            else if (oneChild.isString()) {
                jsonObj.put(oneChild.getName(), oneChild.getString());
            }
            else if (oneChild.isChoice()) { // JSON has no enumeration, hence we put integer value
                jsonObj.put(oneChild.getName(), oneChild.getChoice().getValue());
            }
            else if (oneChild.isBasicType()) {
                jsonObj.put(oneChild.getName(), oneChild.getString());
            }
        }

        return jsonObj;
    }

    /**
     * Checks run in a fixed order, so isChoice is reached only when the node is not boolean,
     * array, struct, number or string.
     */
    private static JSONObject varReader(IDANode oneChild, String treeCtxKey) throws DAInvalidTypeException, JSONException {
        JSONObject jsonObj  = new JSONObject();
        String     fieldKey = (treeCtxKey != null ? treeCtxKey : oneChild.getName());

        if (oneChild.isBoolean()) {
            jsonObj.put(fieldKey, oneChild.getBoolean());
        }
        else if (oneChild.isArray()) {
            JSONArray jsonArray = new JSONArray();

            for (IDANode arrayChild : oneChild.getChildren()) {
                // An element that is none of boolean, choice, string or number is skipped, so the
                // JSON array can hold fewer entries than the node has children.
                if ((!arrayChild.isArray()) && (!arrayChild.isStruct())) {
                    if (arrayChild.isBoolean())
                        jsonArray.put(arrayChild.getBoolean());
                    else if (arrayChild.isChoice())
                        jsonArray.put(arrayChild.getChoice().getValue());
                    else if (arrayChild.isString())
                        jsonArray.put(arrayChild.getString());
                    else if (arrayChild.isNumber())
                        jsonArray.put(arrayChild.getNumber());
                }
                else
                    jsonArray.put(arrayChild.isArray() ? varReader(arrayChild, null).get(arrayChild.getName()) : varReader(arrayChild.getChildren()));
            }

            jsonObj.put(fieldKey, jsonArray);
        }
        else if (oneChild.isStruct()) {
            JSONObject jsonChild = new JSONObject();

            for (IDANode structChild : oneChild.getChildren()) {
                // Each field is serialized under its own name and unwrapped, so a struct with
                // fields a=1 and b=true becomes {"a":1,"b":true}.
                JSONObject structChildObj = varReader(structChild, null);
                jsonChild.put(structChild.getName(), structChildObj.get(structChild.getName()));
            }
            jsonObj.put(fieldKey, jsonChild);

        }
        else if (oneChild.isNumber()) {
            jsonObj.put(fieldKey, oneChild.getNumber());
        }
        else if (oneChild.isString()) {
            jsonObj.put(fieldKey, oneChild.getString());
        }
        else if (oneChild.isChoice()) { // JSON has no enumeration, hence we put integer value
            jsonObj.put(fieldKey, oneChild.getChoice().getValue());
        }
        else if (oneChild.isBasicType()) {
            // Basic types that matched no branch above are written in their string form.
            jsonObj.put(fieldKey, oneChild.getString());
        }

        return jsonObj;
    }

}
