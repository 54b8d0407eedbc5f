/*
 * Extends org.json's JSONObject with typed getters that fall back to a caller's default, static
 * checks that reject blank, empty or array-shaped JSON text, and custom Java serialization. Every
 * get overload tests has(name) first, then calls the matching JSONObject getter, and returns the
 * default when the key is absent or the getter throws. Serialization stores the object as its JSON
 * text and rebuilds the pairs key by key when it is read back.
 */
package com.belrifen.dev.wrappers;

import com.belrifen.dev.utilities.FormatUtility;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class JSONObjectWrapper extends JSONObject implements Serializable
{
    private static final long serialVersionUID = 6438808465188107908L;

    public JSONObjectWrapper()
    {
        super();
    }

    public JSONObjectWrapper(String jsonString) throws JSONException
    {
        super(jsonString);
    }

    /**
     * Copies by printing the source to JSON text and parsing it again, so the new wrapper shares
     * no nested objects with jsonObject.
     */
    public JSONObjectWrapper(JSONObject jsonObject) throws JSONException
    {
        super(jsonObject.toString());
    }

    /**
     * The overload is picked by the static type of the default, so get(name, 5) reads an int and
     * get(name, 5L) reads a long. A bare null default matches several reference overloads and
     * needs a cast to compile. This overload returns a Boolean, so null can serve as its default.
     */
    public Boolean get(String name, Boolean value)
    {
        if(!this.has(name))
        {
            return value;
        }
        try {
            return this.getBoolean(name);
        } catch (JSONException e) {
            return value;
        }
    }

    public int get(String name, int value)
    {
        if(!this.has(name))
        {
            return value;
        }
        try
        {
            return this.getInt(name);
        }
        catch (JSONException ignore)
        {
            return value;
        }
    }

    public long get(String name, long value)
    {
        if(!this.has(name))
        {
            return value;
        }
        try
        {
            return this.getLong(name);
        }
        catch (JSONException ignore)
        {
            return value;
        }
    }

    public double get(String name, double value)
    {
        if(!this.has(name))
        {
            return value;
        }
        try
        {
            return this.getDouble(name);
        }
        catch (JSONException ignore)
        {
            return value;
        }
    }

    public String get(String name, String value)
    {
        if(!this.has(name))
        {
            return value;
        }
        try
        {
            return this.getString(name);
        }
        catch (JSONException ignore)
        {
            return value;
        }
    }

    public JSONObjectWrapper get(String name, JSONObjectWrapper value)
    {
        if(!this.has(name))
        {
            return value;
        }
        try
        {
            // Each call wraps a new copy of the nested object, so edits to the returned wrapper do
            // not reach this object.
            return new JSONObjectWrapper(this.getJSONObject(name));
        }
        catch (JSONException ignore)
        {
            return value;
        }
    }

    public JSONArrayWrapper get(String name, JSONArrayWrapper value)
    {
        if(!this.has(name))
        {
            return value;
        }
        try
        {
            // Arrays follow the same pattern: the result is a new JSONArrayWrapper built from the
            // stored array.
            return new JSONArrayWrapper(this.getJSONArray(name));
        }
        catch (JSONException ignore)
        {
            return value;
        }
    }

    public static boolean isValid(JSONObject jsonObject)
    {
        if(jsonObject == null)
        {
            return false;
        }
        // An object with no keys counts as invalid before its text is checked.
        if(jsonObject.length() == 0)
        {
            return false;
        }
        return isValid(jsonObject.toString());
    }

    public static boolean isValid(String jsonObjectString)
    {
        if(!FormatUtility.isValidTrim(jsonObjectString))
        {
            return false;
        }
        // Rejects text made of braces with only spaces between them, the word null in any case,
        // and text wrapped in square brackets. Any other non-blank text passes without being
        // parsed.
        if(jsonObjectString.trim().matches("\\{[ ]*\\}"))
        {
            return false;
        }
        if(jsonObjectString.trim().equalsIgnoreCase("null"))
        {
            return false;
        }
        if(jsonObjectString.trim().matches("\\[.+\\]"))
        {
            return false;
        }
        return true;
    }

    /**
     * JSONObject is not Serializable and holds the pairs, so they are written as JSON text and
     * read back into this wrapper
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.writeObject(toString());
    }

    /**
     * For the non-Serializable superclass, Java runs JSONObject's no-argument constructor before
     * this method, so the map starts empty and is refilled from the parsed text. Nested values
     * come back as plain JSONObject or JSONArray. A parse failure is rethrown as
     * InvalidObjectException, the standard serialization error.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        try
        {
            JSONObject jsonObject = new JSONObject((String) in.readObject());
            for(Iterator<String> keys = jsonObject.keys(); keys.hasNext();)
            {
                String key = keys.next();
                put(key, jsonObject.get(key));
            }
        }
        catch (JSONException e)
        {
            throw new InvalidObjectException(e.getMessage());
        }
    }
}
