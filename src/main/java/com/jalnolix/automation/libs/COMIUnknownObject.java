package com.jalnolix.automation.libs;

/**
 * Class for the JNI interface which communicates the native callbacks and
 * wrappers
 */
public class COMIUnknownObject 
{
   /**
    * Constructor
    */
	protected COMIUnknownObject(long nCOMInterfacePointer)
   {
      // Stores the pointer as given; no AddRef is done here.
      m_nCOMInterfacePointer = nCOMInterfacePointer;
   }

   /**
    * Constructor
    * @param  object                  Interface, holding a pointer to the aquired COM interface
    * @throws  AutomationException    Standard error handling.
    */
   protected COMIUnknownObject(COMIUnknownObject object) throws
         AutomationException
   {
      // Only this field is read from the source object; its pointer is left untouched.
      if (object.m_nCOMInterfacePointer == 0)
      {
         m_nCOMInterfacePointer = 0;
      }
      else
      {
         // Uses the subclass's getInterfaceIID(), which is a virtual call made while the object is
         // still being constructed.
         m_nCOMInterfacePointer = object.QueryInterface(getInterfaceIID());
      }
   }
   
	/**
	 * Compares two interfaces. Two interfaces are equal if their InterfacePointers are equal.
    *
	 * @param  obj  Reference object to compare with.
	 * @return Returns true if both interfaces are equal, otherwise false.
	 */
	public boolean equals(Object obj)
	{
      // Equality is by pointer only; hashCode() matches it.
      if (obj instanceof COMIUnknownObject)
      {
         if (m_nCOMInterfacePointer ==
               ((COMIUnknownObject)obj).m_nCOMInterfacePointer)
         {
            return true;
         }
         else
         {
            return false;
         }
      }
      else
      {
         return false;
      }
	}

   /**
    * Returns a hash code that is the same for interfaces with equal InterfacePointers.
    *
    * @return Hash code of the InterfacePointer.
    */
   public int hashCode()
   {
      return Long.hashCode(m_nCOMInterfacePointer);
   }

   /**
    * Sets the InterfacePointer of the object. Use with care!
    *
    * @param i_interfacePointer New InterfacePointer.
    */
   protected void setCOMInterfacePointer(long i_interfacePointer)
   {
      // Replaces the pointer without releasing the previous one.
      m_nCOMInterfacePointer = i_interfacePointer;
   }

   /**
    * Retrieves the InterfacePointer of the object.
    * @return  InterfacePointer as long
    */
   public long getCOMInterfacePointer()
   {
      return m_nCOMInterfacePointer;
   }

   /**
    * Retrieves the availability of the object.
    * @return  Returns true if interface is null, otherwise false
    */
   public boolean isNull()
   {
      if (m_nCOMInterfacePointer == 0)
      {
         return true;
      }
      else
      {
         return false;
      }
   }

   /**
    * Adds a reference to the interface.
    * @throws  AutomationException   If interface is null an Automation exception is thrown
    */
   protected void addRef() throws AutomationException
   {
      if (m_nCOMInterfacePointer != 0)
      {
         IAddRef(m_nCOMInterfacePointer);
      }
      else
      {
         throw new AutomationException("Object already released");
      }
   }

   /**
    * Decrements the reference count for an interface on an object
    * @return  Returns true if interface has been released, otherwise false
    * @throws  AutomationException   If interface is null an Automation exception is thrown
    */
   protected boolean release() throws AutomationException
   {
      if (m_nCOMInterfacePointer != 0)
      {
         // The pointer is cleared only when the count reaches 0; with remaining references it
         // stays usable.
         boolean bReleased = (IRelease(m_nCOMInterfacePointer) == 0);
         if (bReleased)
         {
            m_nCOMInterfacePointer = 0;
         }
         return bReleased;
      }
      else
      {
         throw new AutomationException("Object already released");
      }
   }

   /**
    * Disposal of the interface without throwing exceptions
    */
   public void dispose()
   {
      // Runs even when the pointer is 0; afterwards the object reads as null.
      IDispose(m_nCOMInterfacePointer);
      m_nCOMInterfacePointer = 0;
   }

   /**
    * Retrieves a pointer to the supported interface
    * @param riid                    Interface ID to match
    * @return                        Interface pointer as long
    * @throws  AutomationException   Standard error handling
    */
   protected long QueryInterface(GUID riid) throws AutomationException
   {
      // The pointer is not checked here, unlike in addRef() and release().
      return IQueryInterface(m_nCOMInterfacePointer, riid);
   }
	
	/**
	 * Returns the interface ID of the interface associated with this class.
	 * Interface ID is overridden in the implementation of the specific interface.
	 * @return     GUID of null. Overridden in software specific interface.
	 */
	protected GUID getInterfaceIID()
	{
		return GUID.GUID_NULL;
	}

   /**
    * Increments the reference count for an interface on an object
    *
    * @param interfacePointer Interface to be added a reference to
    * @return                 Result of the native call
    */
   private native long IAddRef(long interfacePointer);

   /**
    * Decrements the reference count for an interface on an object
    *
    * @param interfacePointer Interface to be released
    * @return                 Returns 0 if the interface has been released
    */
   private native long IRelease(long interfacePointer);

   /**
    * Disposes the interface.
    *
    * @param interfacePointer     Pointer to COM interface
    */
   private native void IDispose(long interfacePointer);

   /**
    * Retrieves a pointer to the supported interface.
    *
    * @param interfacePointer     Pointer to COM interface
    * @param riid                 GUID of object
    * @return                     Interface pointer as long
    */
    private native long IQueryInterface(long interfacePointer, GUID riid);
   
   /**
    * Long variable containing the COM interface pointer
    */
   protected long m_nCOMInterfacePointer = 0;

   protected static String NATIVE_IF_LIBRARY_NAME = "JalnolixAutomation";
   
   protected static GUID m_IID;

   static
   {
      // A data model containing "64" selects the "_x64" library variant. This must run before the
      // subclass initializers read the name.
      if (System.getProperty("sun.arch.data.model").indexOf("64") != -1)
         NATIVE_IF_LIBRARY_NAME += "_x64";
      System.loadLibrary(COMIUnknownObject.NATIVE_IF_LIBRARY_NAME); // library
                                                                    // containing
                                                                    // code
                                                                    // of
                                                                    // native-dispatched
                                                                    // functions
   }
}
