/*
 * Holds one comment and turns tagged blocks inside its text into lists of phones, e-mails and
 * sites, then writes those lists back as tagged blocks. parseContacts strips the PHONE, TEL, EMAIL
 * and SITE blocks out of text and fills the lists, and stringifyComment rebuilds text plus TEL,
 * EMAIL and SITE blocks in a form that parseContacts can read again. Author details come from the
 * static ResponseParser.authorData map, keyed by author_id. Photo attachments can be joined either
 * as URLs or as "photo<owner>_<id>" ids.
 */
package jatx.kmsvkboard.plain;

import android.util.Log;

import jatx.kmsvkboard.statics.ResponseParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.validator.routines.EmailValidator;
import org.apache.commons.validator.routines.UrlValidator;

/**
 * The lists start empty and each parse call appends to them, so parsing the same text twice adds
 * its entries twice.
 */
public class CommentEntry {
	public int author_id;
	public long datelong;
	public String text;
	public int comment_id;
		
	public List<String> phones = new ArrayList<String>();
	public List<String> sites = new ArrayList<String>();
	public List<String> emails = new ArrayList<String>();
	public List<PhotoAttachEntry> photos = new ArrayList<PhotoAttachEntry>();
	
	public static final String PHOTO_DELIMETER = "PHOTO137731OTOHP"; 
	
	/**
	 * Shared by all instances; the URL check accepts only the http and https schemes.
	 */
	static final EmailValidator emv = EmailValidator.getInstance();
	static final UrlValidator urlv = new UrlValidator(new String[]{"http","https"});
	
	/**
	 * Needs a non-null text. Phones are parsed from both PHONE and TEL blocks into the same list,
	 * so either tag is read back as a phone.
	 */
	public void parseContacts()
	{
		parsePhones();
		parsePhonesAlter();
		parseEmails();
		parseSites();
		text = text.trim()+'\n';
	}
	
	public String stringifyComment()
	{
		// Output is trimmed text, a blank line, then a TEL, EMAIL and SITE line for each non-empty
		// list; phones are always written with the TEL tag.
		return text.trim()+"\n\n"+stringifyPhones() + stringifyEmails() + stringifySites();
	}
	
	public void parsePhones()
	{
		// Only the first block is read; a second PHONE block stays in text. The match also fails
		// when the closing tag comes before the opening one.
		int indexStart = text.indexOf("PHONE{");
		int indexEnd = text.indexOf("}PHONE");
		if(indexStart<0 || indexEnd<=indexStart)
			return;
		
		// The +6 keeps the closing "}PHONE" in the cut. Replacing that exact cut removes every
		// identical copy from text. Example: "Call PHONE{+7 (912) 555;8-800}PHONE" gives
		// "+7912555" and "8800".
		String phoneBunch = text.substring(indexStart, indexEnd+6);
		text = text.replace(phoneBunch, "");
		phoneBunch = phoneBunch.replace("PHONE{", "").replace("}PHONE", "").trim();
		
		for(String phone : phoneBunch.split(";"))
		{
			// Only a piece whose very first character is '+' keeps the plus; a leading space
			// counts, so after the first piece the plus is dropped unless the pieces are separated
			// by ";" with no space.
			if(phone.startsWith("+"))
			{
				String phStr = "+";
				phStr += phone.replaceAll("[\\D]", "");
				if(!phStr.equals("+"))
					phones.add(phStr);
				Log.i("phone", phStr);
			}
			else
			{
				String phStr = phone.replaceAll("[\\D]", "");
				if(!phStr.equals(""))
					phones.add(phStr);
				Log.i("phone", phStr);	
			}
		}
	}
	
	public void parsePhonesAlter()
	{
		int indexStart = text.indexOf("TEL{");
		int indexEnd = text.indexOf("}TEL");
		if(indexStart<0 || indexEnd<=indexStart)
			return;
		
		// The +4 covers the length of the closing "}TEL".
		String phoneBunch = text.substring(indexStart, indexEnd+4);
		text = text.replace(phoneBunch, "");
		phoneBunch = phoneBunch.replace("TEL{", "").replace("}TEL", "").trim();
		
		for(String phone : phoneBunch.split(";"))
		{
			if(phone.startsWith("+"))
			{
				String phStr = "+";
				phStr += phone.replaceAll("[\\D]", "");
				if(!phStr.equals("+"))
					phones.add(phStr);
				Log.i("phone", phStr);
			}
			else
			{
				String phStr = phone.replaceAll("[\\D]", "");
				if(!phStr.equals(""))
					phones.add(phStr);
				Log.i("phone", phStr);	
			}
		}
	}
	
	public String stringifyPhones()
	{
		// Null and empty entries are skipped; if every entry is skipped, entered stays false and
		// the result is "". Example: ["+7912", "", "8800"] gives "TEL{+7912;8800}" plus a newline.
		if(phones.size()==0) return "";
		
		boolean entered = false;
		
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<phones.size(); i++)
		{
			String phone = phones.get(i);
			if(phone!=null && !phone.equals(""))
			{
				if(entered) 
					sb.append(";");
				else
				{
					sb.append("TEL{");
					entered = true;
				}
				sb.append(phone);
			}
		}
		
		if(entered)
		{
			sb.append("}TEL");
			sb.append("\n");
		}
		
		return sb.toString();
	}
	
	public void parseEmails()
	{
		int indexStart = text.indexOf("EMAIL{");
		int indexEnd = text.indexOf("}EMAIL");
		if(indexStart<0 || indexEnd<=indexStart)
			return;
		
		String emailBunch = text.substring(indexStart, indexEnd+6);
		text = text.replace(emailBunch, "");
		emailBunch = emailBunch.replace("EMAIL{", "").replace("}EMAIL", "").trim();
		
		for(String email : emailBunch.split(";"))
		{
			// Each piece is trimmed before validation, and any piece the e-mail validator rejects
			// is dropped without notice.
			email = email.trim();
			if(emv.isValid(email))
			{
				emails.add(email);
				Log.i("email", email);
			}
		}
	}
	
	public String stringifyEmails()
	{
		if(emails.size()==0) return "";
		
		boolean entered = false;
		
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<emails.size(); i++)
		{
			String email = emails.get(i);
			if(email!=null && !email.equals(""))
			{
				if(entered) 
					sb.append(";");
				else
				{
					sb.append("EMAIL{");
					entered = true;
				}
				sb.append(email);
			}
		}
		
		if(entered)
		{
			sb.append("}EMAIL");
			sb.append("\n");
		}
		
		return sb.toString();
	}
	
	public void parseSites()
	{
		int indexStart = text.indexOf("SITE{");
		int indexEnd = text.indexOf("}SITE");
		if(indexStart<0 || indexEnd<=indexStart)
			return;
		
		String siteBunch = text.substring(indexStart, indexEnd+5);
		text = text.replace(siteBunch, "");
		siteBunch = siteBunch.replace("SITE{", "").replace("}SITE", "").trim();
		
		for(String site : siteBunch.split(";"))
		{
			site = site.trim();
			if(site.indexOf("http://")<0 && site.indexOf("https://")<0)
				site = "http://"+site;
			if(urlv.isValid(site))
			{
				sites.add(site);
				Log.i("site",site);
			}
		}
	}
	
	public String stringifySites()
	{
		if(sites.size()==0) return "";
		
		boolean entered = false;
		
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<sites.size(); i++)
		{
			String site = sites.get(i);
			if(site!=null && !site.equals(""))
			{
				if(entered) 
					sb.append(";");
				else
				{
					sb.append("SITE{");
					entered = true;
				}
				sb.append(site);
			}
		}
		
		if(entered)
		{
			sb.append("}SITE");
			sb.append("\n");
		}
		
		return sb.toString();
	}
	
	public String stringifyActualPhotos()
	{
		// URLs come from getActualMaximum and are joined with PHOTO_DELIMETER, with no delimiter
		// before the first or after the last.
		if(photos.size()==0) return "";

		StringBuilder sb = new StringBuilder();
		
		sb.append(photos.get(0).getActualMaximum());
		for(int i=1; i<photos.size(); i++)
		{
			sb.append(PHOTO_DELIMETER);
			sb.append(photos.get(i).getActualMaximum());
		}
		
		return sb.toString();
	}
	
	public String stringifyAttachments()
	{
		if(photos.size()==0) return "";

		StringBuilder sb = new StringBuilder();
		
		// Produces a comma-separated list of ids, such as "photo-5_42,photo-5_43".
		sb.append(photos.get(0).stringifyPhoto());
		for(int i=1; i<photos.size(); i++)
		{
			sb.append(",");
			sb.append(photos.get(i).stringifyPhoto());
		}
		
		return sb.toString();
	}
	
	public String getAuthorName()
	{
		// With no entry for this author the name falls back to "unknown", and the photo and screen
		// name fall back to "".
		AuthorEntry author = ResponseParser.authorData.get(author_id);
		return author!=null ? author.name: "unknown";
	}
	
	public String getAuthorPhotoUrl()
	{
		AuthorEntry author = ResponseParser.authorData.get(author_id);
		return author!=null ? author.photo100: "";
	}
	
	public String getAuthorScreenName()
	{
		AuthorEntry author = ResponseParser.authorData.get(author_id);
		return author!=null ? author.screenName: "";
	}
	
	public String getDateString()
	{
		// datelong is read as milliseconds since the epoch and formatted in the device's default
		// time zone.
		Date dt = new Date(datelong);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(dt);
	}
	
	@Override
	public String toString()
	{
		return "author id: "+author_id+'\n'+getAuthorName()+'\n'+getDateString()+'\n'+text+"\n\n";
	}
}
