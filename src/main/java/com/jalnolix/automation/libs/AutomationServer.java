package com.jalnolix.automation.libs;

/**
 * Class comprising all members shared between Application and Document
 * automation servers Use for different instances of Application (e.g. Name
 * property)
 */
public class AutomationServer extends COMIDispatchObject
{
   /**
    * Standard constructor
    * 
    * @param strAutomationServerName Name of application, may comprise version (e.g.
    *                                JalnolixXML.Application.2006)
    * @throws AutomationException   COM error
    */
   protected AutomationServer(String strAutomationServerName)
         throws AutomationException
   {
      // Starts with a 0 pointer, which is replaced only if the native lookup succeeds.
      super();
      m_strAutomationServerName = strAutomationServerName;
      // On failure dispose() is called with the pointer still 0 before rethrowing.
      try
      {
         // Get outgoing interface
         setCOMInterfacePointer(IGetAutomationServer(m_strAutomationServerName));
      }
      catch (AutomationException e)
      {
         // release already aquired resources
         dispose();
         // ...and pass along exception
         throw e;
      }
   }

   /**
    * Alternative constructor for document servers
    * 
    * @param object  Interface for already aquired COM interface
    * @throws  AutomationException   AutomationException
    */
   protected AutomationServer(COMIUnknownObject object)
         throws AutomationException
   {
      // Queries the other object for this class's interface IID; a null source leaves this object
      // null.
      super(object);
   }
	
	/**
	 * Gets the application name
    * 
    * @return Application name as String
	 */
	public String getApplicationName()
	{
      // Strips everything from ".Application" onwards; "JalnolixXML.Application.2006" gives
      // "JalnolixXML". A name without that part is returned unchanged.
      int index = m_strAutomationServerName.indexOf(".Application");
      if (index>=0)
         return m_strAutomationServerName.substring(0, index);
      else
         return m_strAutomationServerName;
	}
   
   /**
    * Retrieves a suitable Application Dispatch Interface name
    * 
    * @param automationServerName
    * @return IDispatch pointer as long
    * @throws  AutomationException   Standard error handling
    */
   private native long IGetAutomationServer(String automationServerName) throws AutomationException;

   /**
    * Set only by the string constructor; it stays null with the object constructor, where
    * getApplicationName() then throws NullPointerException.
    */
   private String m_strAutomationServerName;  // ProgID of application
   

   /**
    * Call static initializer to load native C++ library
    */
   static
   {
      // Reads the name after COMIUnknownObject's initializer has added any "_x64" suffix.
      System.loadLibrary(COMIDispatchObject.NATIVE_IF_LIBRARY_NAME); // library
                                                                     // containing
                                                                     // code
                                                                     // of
                                                                     // native-dispatched
                                                                     // functions
   }
}
