package com.jalnolix.automation.libs;

/**
 * A Java representation of the CLSID and IID in Windows.
 */
public class GUID
{
   /**
    * True, if two GUIDs are the same.
    *
    * @return        True, if two GUIDs are the same.
    */
   public boolean equals(Object obj)
   {
      GUID guid = null;
      boolean bEqual = false;

      // The length of Data4 is assumed to be 8; a shorter array from the value constructor throws
      // on comparison.
      if ((obj != null) && (obj instanceof GUID))
      {
         guid = (GUID) obj;

         if (Data1 == guid.Data1 && Data2 == guid.Data2 && Data3 == guid.Data3)
         {
            bEqual = true;

            // Compares all eight bytes, with no early exit.
            for (int i = 0; i < 8; i++)
            {
               if (Data4[i] != guid.Data4[i])
               {
                  bEqual = false;
               }
            }
         }
      }

      return bEqual;
   }

   /**
    * Returns a hash code that is the same for equal GUIDs.
    *
    * @return        Hash code of the GUID.
    */
   public int hashCode()
   {
      return 31 * (31 * Long.hashCode(Data1) + Data2) + Data3;
   }

   /**
    * Returns the GUID in its string representation.
    *
    * @return        String representation of the GUID.
    */
   public final String toString()
   {
      // GUIDs built from fields have no text of their own, so it is made from the fields.
      if (m_strGUID.isEmpty())
      {
         return String.format("%08x-%04x-%04x-%02x%02x-%02x%02x%02x%02x%02x%02x", Data1, Data2,
               Data3, Data4[0], Data4[1], Data4[2], Data4[3], Data4[4], Data4[5], Data4[6], Data4[7]);
      }
      return m_strGUID;
   }

   /**
    * Returns true if this is a NULL-GUID.
    *
    * @return        True if this is a NULL-GUID.
    */
   public boolean isNull()
   {
      // True only when all four fields are zero.
      if (Data1 == 0 && Data2 == 0 && Data3 == 0)
      {
         for (byte b : Data4)
         {
            if (b != 0)
            {
               return false;
            }
         }
         return true;
      }
      else
      {
         return false;
      }
   }

   /**
    * Constructs a guid from the given values.
    *
    * @param i_Data1 DWORD
    * @param i_Data2 WORD
    * @param i_Data3 WORD
    * @param i_Data4 Array of byte.
    */
   public GUID(long i_Data1, short i_Data2, short i_Data3, byte[] i_Data4)
   {
      Data1 = i_Data1;
      Data2 = i_Data2;
      Data3 = i_Data3;
      // The caller's array is kept, not copied, so changing it later changes this GUID.
      Data4 = i_Data4;
   }

   /**
    * Constructs a guid out of the GUID string representation.
    *
    * @param strGUID String representation of GUID.
    */
   public GUID(String strGUID)
   {
      // The original text is kept for toString() even when parsing falls back to the null GUID.
      m_strGUID = strGUID;

      // Convert GUID string representation into separate fields
      String[] guidElements = strGUID.split("-");

      if (guidElements.length == 5)
      {
         // Any malformed hex throws NumberFormatException; only a wrong group count or length
         // falls back to null.
         Data1 = Long.parseLong(guidElements[0], 16);
         Data2 = (short) Integer.parseInt(guidElements[1], 16);
         Data3 = (short) Integer.parseInt(guidElements[2], 16);

         // The last two groups must total 16 hex digits, which gives the eight Data4 bytes.
         String strLastGUIDElement = guidElements[3] + guidElements[4];
         if (strLastGUIDElement.length() == 16)
         {
            for (int i = 0; i < Data4.length; i++)
            {
               // Parsed as a short and then cast, so "ff" becomes byte -1.
               Data4[i] = (byte) Short.parseShort(strLastGUIDElement.substring(i * 2, i * 2 + 2), 16);
            }
         }
         else
         {
            Data1 = 0;
            Data2 = 0;
            Data3 = 0;
            Data4 = new byte[8];
         }
      }
      else
      {
         Data1 = 0;
         Data2 = 0;
         Data3 = 0;
         Data4 = new byte[8];
      }
   }

   /**
    * Empty Constructor - Constructs a NULL GUID.
    *
    */
   public GUID()
   {
      this(0, (short) 0, (short) 0, new byte[8]);
   }
   
   /**
    * Kept as long so the unsigned 32-bit value fits; Data2 and Data3 can be negative after the
    * cast.
    */
   private long Data1;
   private short Data2;
   private short Data3;
   private byte[] Data4 = new byte[8];
   private String m_strGUID = "";
   /**
    * 16 bytes in total: 4 + 2 + 2 + 8.
    */
   private final static int sizeof = 4 + 2 * 2 + 1 * 8;
   
   /**
    * Describes a null-reference of GUID.
    */
   public static GUID GUID_NULL = new GUID();
}
