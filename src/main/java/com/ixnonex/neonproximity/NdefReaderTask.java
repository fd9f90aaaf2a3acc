package com.ixnonex.neonproximity;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.AsyncTask;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Returns the text of the first well-known Text record in the tag's cached NDEF message, or null
 * when the tag lacks NDEF or such a record.
 */
public class NdefReaderTask extends AsyncTask<Tag, Void, String> {

	@Override
	protected String doInBackground(Tag... params)
	{
		String name = null;
		Tag tag = params[0];
		
		Ndef ndef = Ndef.get(tag);
		
		if (ndef == null)
		{
			// NDEF is not supported by this Tag. 
			return name;
		}
		
		NdefMessage ndefMessage = ndef.getCachedNdefMessage();
		
		NdefRecord[] records = ndefMessage.getRecords();
		for (NdefRecord ndefRecord : records)
		{
			if (ndefRecord.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_TEXT))
			{
				byte[] payload = ndefRecord.getPayload();
				// Skips the Text record's status byte and assumes a two-byte language code follows
				// it.
				return new String(Arrays.copyOfRange(payload, 3,
						payload.length), Charset.forName("US-ASCII"));
			}
		}
		
		return name;
	}
}
