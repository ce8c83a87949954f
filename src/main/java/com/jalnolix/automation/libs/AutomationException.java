package com.jalnolix.automation.libs;

/**
 * Class for AutomationException (implements the COM error handling mechanism)
 * AutomationException is thrown when JNI functions are run and an
 * COM error occurs and the COM error codes are contained in exceptions' error
 * text
 */
public class AutomationException extends Exception
{
   /**
    * Constructor for automation exception
    * 
    * @param strErrorText COM error text
    */
   public AutomationException(String strErrorText)
   {
      super(strErrorText);
   }

   /**
    * Constructor for automation exception
    * 
    * @param strErrorText COM error text
    * @param hRes         COM error code
    */
   public AutomationException(String strErrorText, int hRes)
   {
      // Only the low 16 bits of the HRESULT are shown; for example, 0x80070005 appears as code 5.
      super(strErrorText + "(COM error code " + (hRes & 0xFFFF) + ")");
   }

   /**
    * Serial version UID, to be backwards compatible.
    */
   private static final long serialVersionUID = -5224948072112260678L;
}
