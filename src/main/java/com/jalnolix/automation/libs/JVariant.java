package com.jalnolix.automation.libs;

/**
 * A Java representation of the COM VARIANT, as it is passed to and returned from the IDispatch
 * interface.
 */
public abstract class JVariant
{
   /**
    * Returns the integer value of the variant.
    *
    * @return                        Integer value of the variant.
    * @throws  AutomationException   If the variant does not hold an integer (DISP_E_TYPEMISMATCH).
    */
   public int getIntValue() throws AutomationException
   {
      // This is the default for every variant type that does not override getIntValue, such as
      // JStringVariant. The message names the runtime class.
      throw new AutomationException("Variant of type " + getClass().getName()
            + " is not an integer", DISP_E_TYPEMISMATCH);
   }

   /**
    * A variant holding a string (VT_BSTR).
    */
   public static class JStringVariant extends JVariant
   {
      /**
       * Constructor.
       *
       * @param strValue   String value of the variant.
       */
      public JStringVariant(String strValue)
      {
         // The value is stored as given, and null is accepted.
         m_strValue = strValue;
      }

      /**
       * String value of the variant.
       */
      private String m_strValue;
   }

   /**
    * A variant holding an integer (VT_I4).
    */
   public static class JIntVariant extends JVariant
   {
      /**
       * Constructor.
       *
       * @param nValue     Integer value of the variant.
       */
      public JIntVariant(int nValue)
      {
         m_nValue = nValue;
      }

      /**
       * Returns the integer value of the variant.
       *
       * @return           Integer value of the variant.
       */
      @Override
      public int getIntValue()
      {
         return m_nValue;
      }

      /**
       * Integer value of the variant.
       */
      private int m_nValue;
   }

   /**
    * COM error code for a variant of the wrong type.
    */
   private final static int DISP_E_TYPEMISMATCH = 0x80020005;
}
