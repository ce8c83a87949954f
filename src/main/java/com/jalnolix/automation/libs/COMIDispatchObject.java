package com.jalnolix.automation.libs;

import java.util.Vector;

/**
 * Class for the JNI interface which communicates the native callbacks and
 * wrappers
 */
public class COMIDispatchObject extends COMIUnknownObject
{
   /**
    * Constructor
    */
   protected COMIDispatchObject()
   {
      // Zero pointer: invoke() throws until setCOMInterfacePointer() assigns one.
      this(0);
   }

   /**
    * Standard constructor
    */
   protected COMIDispatchObject(long nCOMInterfacePointer)
   {
      super(nCOMInterfacePointer);
   }


   /**
    * Alternative standard constructor
    * Adds a client generated event handler while attaching event sink to COM.
    * @param nCOMInterfacePointer  Interface for already aquired COM interface
    * @param i_listener            Event listener implmented by client
    */
   protected COMIDispatchObject(long nCOMInterfacePointer, COMDispatchEvent i_listener)
   {
      super(nCOMInterfacePointer);
      // Returns false silently when the subclass has no event interface.
      addListener(i_listener);
   }
   
   /**
    * Alternative constructor
    * 
    * @param object               Interface for already aquired COM interface
    * @throws  AutomationException   Standard error handling
    */
   protected COMIDispatchObject(COMIUnknownObject object)
         throws AutomationException
   {
      super(object);
   }


   /**
    * Gets the value of a specified property.
    * 
    * @param     dispIdMember      Identifier of the property.
    * @return                      Value of the property.
    * @throws  AutomationException   Standard error handling.
    */
   public JVariant getProperty(int dispIdMember) throws AutomationException
   {
      return invoke(dispIdMember, DISPATCH_PROPERTYGET, null);
   }

   /**
    * Gets the value of a specified property with parameters.
    * 
    * @param  dispIdMember           Identifier of the property.
    * @param  pDispParams            Array of parameters for the property.
    * @return                        Value of the property.
    * @throws  AutomationException   Standard error handling.
    */
   public JVariant getProperty(int dispIdMember, JVariant[] pDispParams)
         throws AutomationException
   {
      return invoke(dispIdMember, DISPATCH_PROPERTYGET, pDispParams);
   }

   /**
    * Sets the value of a specified property.
    * 
    * @param  dispIdMember           Identifier of the property.
    * @param  newValue               The new value of the property.
    * @throws  AutomationException   Standard error handling.
    */
   public void setProperty(int dispIdMember, JVariant newValue)
         throws AutomationException
   {
      invoke(dispIdMember, DISPATCH_PROPERTYPUT, new JVariant[] { newValue });
   }

   /**
    * Sets the value of a specified property with parameters.
    * 
    * @param  dispIdMember           Identifier of the property.
    * @param  newValueArray          Array of parameters for the property.
    * @throws  AutomationException   Standard error handling.
    */
   public void setProperty(int dispIdMember, JVariant[] newValueArray)
         throws AutomationException
   {
      invoke(dispIdMember, DISPATCH_PROPERTYPUT, newValueArray);
   }

   /**
    * Invokes the behavior of a method.
    * 
    * @param  dispIdMember           Identifier of the method.
    * @param  dwFlags                Describes the context of the Invoke call.<p>
    *                                (DISPATCH_METHOD, DISPATCH_PROPERTYGET, DISPATCH_PROPERTYPUT, DISPATCH_PROPERTYPUTREF).
    * @param  pDispParams            Array of parameters for the method.
    * @return                        Return value of the method.
    * @throws  AutomationException   Standard error handling.
    */
   public JVariant invoke(int dispIdMember, int dwFlags, JVariant[] pDispParams)
         throws AutomationException
   {
      // A zero pointer means no interface or an already released one, and is reported as an
      // AutomationException rather than passed to native code.
      if (m_nCOMInterfacePointer != 0)
      {
    	  return IInvoke(m_nCOMInterfacePointer, dispIdMember, dwFlags, pDispParams);
      }
      else
      {
         throw new AutomationException("Attempt to access NULL object of type "
               + getClass().getName());
      }
   }

   /**
    * Returns the interface ID of outgoing interface associated with interface.
    *
    * @return     GUID of null. Overridden in software specific interface.
    */
   protected GUID getEventInterfaceIID()
   {
      return GUID.GUID_NULL;
   }

   /**
    * Adds a client generated event handler for receiving COM events.
    * 
    * @param i_listener    Client generated listener for handling COM events.
    * @return              true if the listener has been added successfully, otherwise false.
    */
   public boolean addListener(COMDispatchEvent i_listener)
   {
      if (i_listener == null)
      {
         return false;
      }
      if (m_listeners == null)
      {
         m_listeners = new Vector<COMDispatchEvent>();
      }
      if (m_listeners.contains(i_listener))
      {
         return false;
      }
      else
      {
         // The base class returns GUID_NULL, so only subclasses that override this can receive
         // events.
         GUID interfaceIID = getEventInterfaceIID();
         if (interfaceIID.isNull())
         {
            return false;
         }
         // Attaches on every newly added listener, not only the first one; the listener is kept
         // only if attaching succeeds.
         if (!IAttach(m_nCOMInterfacePointer, interfaceIID))
         {
            return false;
         }
         m_listeners.add(i_listener);
         return true;
      }
   }

   /**
    * Removes a client generated event handler for receiving COM events.
    * 
    * @param i_listener    Client generated listener to be removed.
    * @return              true if the listener has been removed successfully, otherwise false.
    */
   public boolean removeListener(COMDispatchEvent i_listener)
   {
      if (m_listeners == null)
      {
         return false;
      }
      else
      {
         // Removing the last listener does not detach from COM.
         return m_listeners.remove(i_listener);
      }
   }

   /**
    * Internal method. DO NOT CALL THIS FUNCTION, use behavior of concerning method instead.
    * <p>
    * Callback for COM events of object. Passes the event to all attached listeners.
    * 
    * @param  dispIdMember             The identifier of the member invoked.
    * @param  pDispParams              Array of parameters for the event.
    * @return                          Return value of the event.
    * @throws  AutomationException     Standard error handling.
    */
   JVariant onEvent(int dispIdMember, JVariant[] pDispParams) throws
         AutomationException
   {
      // All listeners are called in order; the value from the last one is returned, or null if
      // there are none.
      JVariant returnValue = null;

      if (m_listeners != null)
      {
         for (COMDispatchEvent listener : m_listeners)
         {
            returnValue = listener.onEvent(dispIdMember, pDispParams);
         }
      }

      return returnValue;
   }

   /**
    * Internal method only. DO NOT CALL THIS FUNCTION, use method getProperty()
    * instead.
    * <p>
    * Uses IDispatch COM interface to read/get from/to COM object properties
    * represented by extended COMDispatchObject
    * 
    * @param interfacePointer Interface for already aquired COM interface
    * @param dispIdMember     The identifier of the related property
    * @param dwFlags          Describes the context of the Invoke call
    *                         (DISPATCH_METHOD, DISPATCH_PROPERTYGET, DISPATCH_PROPERTYPUT, DISPATCH_PROPERTYPUTREF)
    * @param pDispParams      Array of arguments
    * @return                 Return value of the method.
    */
   private native JVariant IInvoke(long interfacePointer, int dispIdMember, int dwFlags, JVariant[] pDispParams);

   /**
    * Internal method only. DO NOT CALL THIS FUNCTION, use method
    * addListener() instead.
    * 
    * Registers for event notifications from COM
    * 
    * @param interfacePointer Interface for already aquired COM interface
    * @param interfaceIID     Interface ID of the outgoing interface
    * @return                 Returns true if attaching the interface was successful.
    */
   private native boolean IAttach(long interfacePointer, GUID interfaceIID);

   /**
    * Monitors COM events of the embedded object.
    */
   private Vector<COMDispatchEvent> m_listeners = null;

   static
   {
      // Loaded after the base class initializer has fixed the name, including any "_x64" suffix.
      System.loadLibrary(COMIDispatchObject.NATIVE_IF_LIBRARY_NAME); // library
                                                                     // containing
                                                                     // code
                                                                     // of
                                                                     // native-dispatched
                                                                     // functions
   }

   public final static short DISPATCH_METHOD = 1;
   public final static short DISPATCH_PROPERTYGET = 2;
   public final static short DISPATCH_PROPERTYPUT = 4;
   public final static short DISPATCH_PROPERTYPUTREF = 8;

}
