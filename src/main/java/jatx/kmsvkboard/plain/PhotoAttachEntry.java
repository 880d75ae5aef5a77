/*
 * Builds one photo record from a JSON object: its size, id, owner id and one URL for each size key
 * that is present. The constructor chooses a parser by attach type, and both parsers read the same
 * keys, though only the one for attached photos logs its result. Callers then pick a URL through
 * getActualMaximum or getActualMinimum, or build an attachment id with stringifyPhoto.
 */
package jatx.kmsvkboard.plain;

import android.util.Log;

import jatx.utils.TypeConverter;

import org.json.simple.JSONObject;

public class PhotoAttachEntry {
	static final public int TYPE_ATTACHED = 1;
	static final public int TYPE_USER_PHOTO = 2;
		
	/**
	 * A size URL stays null when its key is absent from the JSON.
	 */
	public String photo75 = null;
	public String photo130 = null;
	public String photo604 = null;
	public String photo807 = null;
	public String photo1280 = null;
	public String photo2560 = null;
	public int width = 0;
	public int height = 0;
	public int photoId = 0;
	public int ownerId = 0;
	
	public PhotoAttachEntry(JSONObject photoObj, int attachType)
	{
		// Any other attach type leaves every field at its default of null or 0.
		if(attachType==TYPE_ATTACHED)
			parseAttachedJSON(photoObj);
		else if(attachType==TYPE_USER_PHOTO)
			parseUserPhotoJSON(photoObj);
	}
	
	private void parseAttachedJSON(JSONObject photoObj)
	{
		try 
		{
			// Fields are filled in order; if a conversion throws, the fields already set keep
			// their values and the rest keep their defaults, because the exception is only
			// printed.
			width = TypeConverter.intValue(photoObj.get("width"));
			height = TypeConverter.intValue(photoObj.get("height"));
			photoId = TypeConverter.intValue(photoObj.get("id"));
			ownerId = TypeConverter.intValue(photoObj.get("owner_id"));
			// Size keys are read only when present, so a missing size never reaches the converter.
			if(photoObj.containsKey("photo_75"))
				photo75 = TypeConverter.stringValue(photoObj.get("photo_75"));
			if(photoObj.containsKey("photo_130"))
				photo130 = TypeConverter.stringValue(photoObj.get("photo_130"));
			if(photoObj.containsKey("photo_604"))
				photo604 = TypeConverter.stringValue(photoObj.get("photo_604"));
			if(photoObj.containsKey("photo_807"))
				photo807 = TypeConverter.stringValue(photoObj.get("photo_807"));
			if(photoObj.containsKey("photo_1280"))
				photo1280 = TypeConverter.stringValue(photoObj.get("photo_1280"));
			if(photoObj.containsKey("photo_2560"))
				photo2560 = TypeConverter.stringValue(photoObj.get("photo_2560"));
		} 
		catch (TypeConverter.TypeConvertException e) 
		{
			e.printStackTrace();
		}
		
		Log.i("photo",stringifyPhoto());
	}
	
	private void parseUserPhotoJSON(JSONObject photoObj)
	{
		try 
		{
			width = TypeConverter.intValue(photoObj.get("width"));
			height = TypeConverter.intValue(photoObj.get("height"));
			photoId = TypeConverter.intValue(photoObj.get("id"));
			ownerId = TypeConverter.intValue(photoObj.get("owner_id"));
			if(photoObj.containsKey("photo_75"))
				photo75 = TypeConverter.stringValue(photoObj.get("photo_75"));
			if(photoObj.containsKey("photo_130"))
				photo130 = TypeConverter.stringValue(photoObj.get("photo_130"));
			if(photoObj.containsKey("photo_604"))
				photo604 = TypeConverter.stringValue(photoObj.get("photo_604"));
			if(photoObj.containsKey("photo_807"))
				photo807 = TypeConverter.stringValue(photoObj.get("photo_807"));
			if(photoObj.containsKey("photo_1280"))
				photo1280 = TypeConverter.stringValue(photoObj.get("photo_1280"));
			if(photoObj.containsKey("photo_2560"))
				photo2560 = TypeConverter.stringValue(photoObj.get("photo_2560"));
		} 
		catch (TypeConverter.TypeConvertException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Tries sizes from 1280 down to 75 and never returns photo2560. Example: with only 604 and
	 * 2560 set, the result is the 604 URL; with only 2560 set, the result is null.
	 */
	public String getActualMaximum()
	{
		if(photo1280!=null) return photo1280;
		if(photo807!=null) return photo807;
		if(photo604!=null) return photo604;
		if(photo130!=null) return photo130;
		if(photo75!=null) return photo75;
		return null;
	}
	
	/**
	 * Tries sizes from 130 upward to 2560 and never returns photo75, so with only 75 set the
	 * result is null.
	 */
	public String getActualMinimum()
	{
		if(photo130!=null) return photo130;
		if(photo604!=null) return photo604;
		if(photo807!=null) return photo807;
		if(photo1280!=null) return photo1280;
		if(photo2560!=null) return photo2560;
		return null;
	}
	
	public void logEntry()
	{
		Log.i("photo size", Integer.toString(width)+"x"+Integer.toString(height));
		if(photo2560!=null)
			Log.i("2560", photo2560);
		if(photo1280!=null)
			Log.i("1280", photo1280);
		if(photo807!=null)
			Log.i("807", photo807);
		if(photo604!=null)
			Log.i("604", photo604);
		if(photo130!=null)
			Log.i("130", photo130);
		if(photo75!=null)
			Log.i("75", photo75);
	}
	
	public String stringifyPhoto()
	{
		// Example: ownerId -5 and photoId 42 give "photo-5_42".
		return "photo" + Integer.toString(ownerId) + "_" + Integer.toString(photoId);
	}
}
