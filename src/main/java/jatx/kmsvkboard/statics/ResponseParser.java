/*
 * Turns JSON response strings into ordered lists for display. parseCommentList parses comment
 * items, fills the shared authorData map from the profiles and groups arrays, and returns
 * group-authored comments oldest first, followed by user comments newest first. Groups are stored
 * under negated ids, so a comment's author_id finds its author in authorData. authorData is
 * static: it builds up across calls, entries with the same id are replaced, and none are removed.
 * parseUserPhoto keeps only photos with positive dimensions and a non-null minimum size, ordered
 * by descending photoId.
 */
package jatx.kmsvkboard.statics;

import android.util.Log;
import android.util.SparseArray;

import jatx.kmsvkboard.plain.AuthorEntry;
import jatx.kmsvkboard.plain.CommentEntry;
import jatx.kmsvkboard.plain.PhotoAttachEntry;
import jatx.utils.TypeConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class ResponseParser {	
	@SuppressWarnings("unchecked")
	public static List<CommentEntry> parseCommentList(
			String responseStr, boolean parseContacts) {
		List<CommentEntry> topList = new ArrayList<CommentEntry>();
		List<CommentEntry> bottomList = new ArrayList<CommentEntry>();
		
		// Expects an object with a "response" object holding "items", "profiles" and "groups"
		// arrays. Invalid JSON makes parse return null, and a missing key gives null; either ends
		// in a NullPointerException here.
		JSONObject parsedObj = 
				(JSONObject) JSONValue.parse(responseStr);
		JSONObject responseObj = (JSONObject) parsedObj.get("response");
		JSONArray itemsArr = (JSONArray) responseObj.get("items");
		JSONArray profilesArr = (JSONArray) responseObj.get("profiles");
		JSONArray groupsArr = (JSONArray) responseObj.get("groups");
		
		for (int i = 0; i < itemsArr.size(); i++) {
			JSONObject itemObj = (JSONObject) itemsArr.get(i);
			CommentEntry commentEntry;
			try {
				// A TypeConvertException on any field skips the whole item: it is only added to a
				// list after every field has been read.
				commentEntry = new CommentEntry();
				commentEntry.comment_id = TypeConverter.intValue(itemObj.get("id"));
				commentEntry.author_id = TypeConverter.intValue(itemObj.get("from_id"));
				// The date is read in seconds and stored in milliseconds, e.g. 1500 becomes
				// 1500000.
				commentEntry.datelong = TypeConverter.longValue(itemObj.get("date")) * 1000;
				commentEntry.text = TypeConverter.stringValue(itemObj.get("text"));
				
				if (parseContacts) {
					commentEntry.parseContacts();
				}
				
				if (itemObj.containsKey("attachments")) {
					JSONArray attachArr = (JSONArray) itemObj.get("attachments");
					for (int j = 0; j < attachArr.size(); j++) {
						JSONObject attachItem = (JSONObject) attachArr.get(j);
						// Only photo attachments are kept; attachments of any other type are
						// ignored.
						if (((String) attachItem.get("type")).equals("photo")) {
							JSONObject photoObj = 
									(JSONObject) attachItem.get("photo");
							PhotoAttachEntry photo = 
									new PhotoAttachEntry(photoObj, PhotoAttachEntry.TYPE_ATTACHED);
							commentEntry.photos.add(photo);								
						}
					}
				}
				
				// comments by users go below, comments by groups (non-positive ids) go on top
				if (commentEntry.author_id > 0) {
					bottomList.add(commentEntry);
				}
				else {
					topList.add(commentEntry);					
				}
			}
			catch (TypeConverter.TypeConvertException e) {
				e.printStackTrace();
			}
		}
		
		for (int i = 0; i < profilesArr.size(); i++) {
			JSONObject profileObj = (JSONObject) profilesArr.get(i);
			AuthorEntry authorEntry;
			try {
				authorEntry = new AuthorEntry();
				authorEntry.author_id = TypeConverter.intValue(profileObj.get("id"));
				String firstName = TypeConverter.stringValue(profileObj.get("first_name"));
				String lastName = TypeConverter.stringValue(profileObj.get("last_name"));
				authorEntry.name = firstName + " " + lastName;
				authorEntry.screenName = TypeConverter.stringValue(profileObj.get("screen_name"));
				authorEntry.photo50 = TypeConverter.stringValue(profileObj.get("photo_50"));
				authorEntry.photo100 = TypeConverter.stringValue(profileObj.get("photo_100"));
				// A profile whose id is already present replaces the earlier entry.
				authorData.put(authorEntry.author_id, authorEntry);
			}
			catch (TypeConverter.TypeConvertException e) {
				e.printStackTrace();
			}
		}
		
		for (int i = 0; i < groupsArr.size(); i++) {
			JSONObject groupObj = (JSONObject) groupsArr.get(i);
			AuthorEntry authorEntry;
			try {
				authorEntry = new AuthorEntry();
				// groups are stored under negative ids
				authorEntry.author_id = TypeConverter.intValue(groupObj.get("id")) * (-1);
				// These fields are cast directly rather than passed through TypeConverter; a
				// missing key leaves the field null.
				authorEntry.name = (String) groupObj.get("name");
				authorEntry.screenName = (String) groupObj.get("screen_name");
				authorEntry.photo50 = (String) groupObj.get("photo_50");
				authorEntry.photo100 = (String) groupObj.get("photo_100");
				authorData.put(authorEntry.author_id, authorEntry);
			}
			catch (TypeConverter.TypeConvertException e) {
				e.printStackTrace();
			}
		}
		
		// Descending by date: a comment with datelong 2000 comes before one with 1000, so the
		// newest user comments come first.
		Collections.sort(bottomList, new Comparator <CommentEntry> () {
			@Override
			public int compare(CommentEntry lhs, CommentEntry rhs) {
				return lhs.datelong == rhs.datelong ? 0 : 
					lhs.datelong < rhs.datelong ? 1 : -1;
			}
		});
		
		// Ascending by date, so group comments run oldest first.
		Collections.sort(topList, new Comparator <CommentEntry> () {
			@Override
			public int compare(CommentEntry lhs, CommentEntry rhs) {
				return lhs.datelong == rhs.datelong ? 0 : 
					lhs.datelong < rhs.datelong ? -1 : 1;
			}
		});		
		
		// Capacity is set to the final size; group comments go first, then user comments.
		List<CommentEntry> resultList = 
				new ArrayList<CommentEntry>(topList.size() + bottomList.size());
		Log.i("top list", Integer.toString(topList.size()));
		Log.i("bottom list", Integer.toString(bottomList.size()));
		for (int i = 0; i < topList.size(); i++) {
			resultList.add(topList.get(i));
		}
		for (int i = 0; i < bottomList.size(); i++) {
			resultList.add(bottomList.get(i));
		}
		return resultList;
	}
	
	/**
	 * Filled only by parseCommentList and keyed by author id, with groups under negative ids.
	 */
	public final static SparseArray<AuthorEntry> authorData = 
			new SparseArray<AuthorEntry>();
	
	@SuppressWarnings("unchecked")
	public static List<PhotoAttachEntry> parseUserPhoto(String responseStr) {
		List<PhotoAttachEntry> resultList = new ArrayList<PhotoAttachEntry>();
		
		JSONObject parsedObj = 
				(JSONObject) JSONValue.parse(responseStr);
		JSONObject responseObj = (JSONObject) parsedObj.get("response");
		JSONArray itemsArray = (JSONArray) responseObj.get("items");
		
		for (int i = 0; i < itemsArray.size(); i++) {
			JSONObject itemObj = (JSONObject) itemsArray.get(i);
			PhotoAttachEntry photoEntry = new PhotoAttachEntry(itemObj, PhotoAttachEntry.TYPE_USER_PHOTO);
			// Entries with a zero or negative width or height, or with a null minimum size, are
			// dropped.
			if (photoEntry.width > 0 && photoEntry.height > 0 && photoEntry.getActualMinimum() != null)
				resultList.add(photoEntry);
		}
		
		Log.i("user photo", Integer.toString(resultList.size()));
		
		Collections.sort(resultList, new Comparator<PhotoAttachEntry>() {
			@Override
			public int compare(PhotoAttachEntry lhs, PhotoAttachEntry rhs) {
				// Descending photoId: a photo with id 9 comes before one with id 3.
				return lhs.photoId == rhs.photoId ? 0 : lhs.photoId < rhs.photoId ? 1 : -1;
			}
		});

		return resultList;
	}
}
