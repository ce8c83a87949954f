package com.jalnolix.automation.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/**
 * GUIDs built from their text or their fields.
 */
public class GUIDTest
{
   /**
    * A GUID from its text equals, and hashes as, the one from its fields, bytes above 0x7f included.
    */
   @Test
   public void textAndFieldsGiveTheSameGuid()
   {
      String strText = "12345678-9abc-def0-1234-56789abcdeff";
      GUID guid = new GUID(strText);
      // Data4 bytes above 0x7f need the (byte) cast. Parsing the text must produce the same signed
      // bytes, or equals and hashCode differ.
      GUID fields = new GUID(0x12345678L, (short) 0x9abc, (short) 0xdef0, new byte[] { 0x12, 0x34,
            0x56, 0x78, (byte) 0x9a, (byte) 0xbc, (byte) 0xde, (byte) 0xff });

      assertEquals(fields, guid);
      assertTrue(new HashSet<GUID>(Arrays.asList(fields)).contains(guid));
      // A GUID differing only in the last byte (0xfe against 0xff) must not be equal.
      assertNotEquals(new GUID("12345678-9abc-def0-1234-56789abcdefe"), guid);
      assertEquals(strText, guid.toString());
      assertFalse(guid.isNull());
   }

   /**
    * The null GUID, and a text with the wrong number of groups that falls back to it.
    */
   @Test
   public void wrongGroupCountGivesNullGuid()
   {
      // This text has four groups instead of five.
      String strText = "12345678-9abc-def0-123456789abcdeff";
      GUID guid = new GUID(strText);

      assertTrue(GUID.GUID_NULL.isNull());
      // A wrong group count falls back to GUID_NULL without throwing.
      assertTrue(guid.isNull());
      assertEquals(GUID.GUID_NULL, guid);
      // toString still returns the original text, not the null GUID's.
      assertEquals(strText, guid.toString());
   }

   /**
    * Bad hex digits are not taken.
    */
   @Test(expected = NumberFormatException.class)
   public void badHexThrows()
   {
      // 'g' is not a hex digit, and unlike a wrong group count it throws instead of falling back.
      new GUID("1234567g-9abc-def0-1234-56789abcdeff");
   }
}
