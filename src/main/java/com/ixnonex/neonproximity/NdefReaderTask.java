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
		
		if (ndefMessage == null)
		{
			// Nothing has been written on this Tag.
			return name;
		}
		
		NdefRecord[] records = ndefMessage.getRecords();
		for (NdefRecord ndefRecord : records)
		{
			if (ndefRecord.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_TEXT))
			{
				byte[] payload = ndefRecord.getPayload();
				// Skips the Text record's status byte and the language code whose length its low
				// six bits give; its top bit marks UTF-16 text instead of UTF-8.
				return new String(Arrays.copyOfRange(payload, 1 + (payload[0] & 0x3F),
						payload.length), Charset.forName((payload[0] & 0x80) == 0 ? "UTF-8" : "UTF-16"));
			}
		}
		
		return name;
	}
}
