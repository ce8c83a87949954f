package com.jalnolix.automation.libs;

import java.awt.Canvas;
import java.awt.Dimension;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Wrapper class for embedding an ActiveX object into a component.
 */
public abstract class ActiveXContainer extends Canvas
{
   /**
    * Constructor.
    * 
    * @param     sClsid        CLSID to create a COM object from.
    * @param     sInterfaceId  COM interface id to use for accessing the embedded object.
    */
   public ActiveXContainer(String sClsid, String sInterfaceId)
   {
      // Delegates with null properties, so no initial property map is built and
      // getInitialProperties() returns null.
      this(sClsid, sInterfaceId, null);
   }

   /**
    * Consulted only when custom properties are given; fills in keys the caller left out. Called
    * twice per key, so it should return a stable map.
    */
   protected abstract Map<String, JVariant> getDefaultInitialProps();

   /**
    * Constructor - allows specifying initial properties.
    * 
    * @param     sClsid                CLSID to create a COM object from.
    * @param     sInterfaceId          COM interface id to use for accessing the embedded object.
    * @param     mInitialProperties    List of initial properties.
    */
   public ActiveXContainer(String sClsid, String sInterfaceId,
         Map<String, JVariant> mInitialProperties)
   {
      // Stored for addNotify(), which creates the ActiveX object only once a native window exists.
      m_sClsid = sClsid;
      m_sInterfaceId = sInterfaceId;

      // With null input m_mInitialProps stays null and the defaults are not applied either;
      // addNotify() then passes an empty property array.
      if (mInitialProperties != null)
      {
         // take over custom properties
         m_mInitialProps = new LinkedHashMap<String, JVariant>(
               mInitialProperties);

         // add missing default properties
         for (String key : getDefaultInitialProps().keySet())
         {
            // Caller values win over defaults; LinkedHashMap keeps the caller's order, with
            // defaults appended after it.
            if (!m_mInitialProps.containsKey(key))
            {
               m_mInitialProps.put(key, getDefaultInitialProps().get(key));
            }
         }
      }

      // a dummy size - just that the surface is enabled
      setPreferredSize(new Dimension(100, 50));
   }

   /**
    * Returns the live map, or null when the constructor got no properties.
    */
   protected Map<String, JVariant> getInitialProperties()
   {
      return m_mInitialProps;
   }

   /**
    * Native creation must follow super.addNotify(), because the window handle only exists after
    * the peer is created.
    */
   @Override
   public void addNotify()
   {
      super.addNotify();

      m_nHwnd = getHwnd();
      // Empty array rather than null, so native code always receives an array.
      JVariant[] aProps = new JVariant[0];

      if (m_mInitialProps != null)
      {
         int iKey = 0;
         // Flat key/value pairs: two properties give an array of 4, as name0, value0, name1,
         // value1.
         aProps = new JVariant[2 * m_mInitialProps.size()];
         for (String key : m_mInitialProps.keySet())
         {
            aProps[iKey++] = new JVariant.JStringVariant(key);
            aProps[iKey++] = m_mInitialProps.get(key);
         }
      }

      // create  ActiveX object
      m_nCppPointer = loadActiveX(m_nHwnd, m_sClsid, m_sInterfaceId, aProps);

      // retrieve automation interface for simple property settings
      m_IDisp = new COMIDispatchObject(getIDispatchPointer(m_nCppPointer));
   }

   /**
    * Always returns an empty string here.
    */
   protected String getIid()
   {
      return "";
   }

   /**
    * Gets access to the embedded object.
    * 
    * @return  Embedded object
    */
   public COMIDispatchObject getControlIDisp()
   {
      // Null until addNotify() has run, so invoke() and the property helpers throw
      // NullPointerException before the component is displayed.
      return m_IDisp;
   }

   /**
    * Adds a client generated event handler for receiving COM events fired by
    * the embedded COM object.
    * 
    * @param i_listener Listener for COM events.
    * @return           Returns true if the listener was added successfully, otherwise false.
    */
   protected boolean addListener(COMDispatchEvent i_listener)
   {
      // Null is rejected and duplicates are not added twice; unlike COMIDispatchObject, no native
      // event attach happens here.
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
         m_listeners.add(i_listener);

         return true;
      }
   }

   /**
    * Removes a client generated event handler for receiving COM events fired by
    * the embedded COM object.
    * 
    * @param i_listener Listener to be removed.
    * @return           Returns true if the listener was removed successfully, otherwise false.
    */
   public boolean removeListener(COMDispatchEvent i_listener)
   {
      if (m_listeners == null)
      {
         return false;
      }
      else
      {
         // Returns false for a listener that was never added.
         return m_listeners.remove(i_listener);
      }
   }

   /**
    * Internal method only. DO NOT CALL THIS METHOD.
    * <p>
    * Passes occuring COM events to the attached listeners.
    * 
    * @param  dispIdMember             Identifier of the received event.
    * @param  pDispParams              Event parameters.
    * @return                          Event result, if any.
    * @throws  AutomationException     If any of the attached listeners throws an exception.
    */
   JVariant onEvent(int dispIdMember, JVariant[] pDispParams) throws AutomationException
   {
      // With several listeners, every one is called and the last result wins; an exception stops
      // the remaining listeners.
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
    * Internal method only. DO NOT CALL THIS METHOD.
    */
   private native long getHwnd();

   /**
    * Internal method only. DO NOT CALL THIS METHOD.
    */
   private native long loadActiveX(long hwnd, String clsid, String interfaceId, JVariant[] properties);

   /**
    * Internal method only. DO NOT CALL THIS METHOD.
    */
   private native long getIDispatchPointer(long nCppPointer);

   /**
    * Monitors COM events of the embedded object.
    */
   private Vector<COMDispatchEvent> m_listeners = null;

   private long m_nHwnd = 0;
   private long m_nCppPointer = 0;
   private String m_sInterfaceId = "";
   private String m_sClsid = "";
   private Map<String, JVariant> m_mInitialProps = null;
   private COMIDispatchObject m_IDisp = null;
   /**
    * Separate from COMIUnknownObject's copy, which gains the "_x64" suffix on 64-bit JVMs.
    */
   protected static String NATIVE_IF_LIBRARY_NAME = "JalnolixAutomation";

   /**
    * Same flag values as COMIDispatchObject; they can be combined as bits.
    */
   public final static short DISPATCH_METHOD = 1;
   public final static short DISPATCH_PROPERTYGET = 2;
   public final static short DISPATCH_PROPERTYPUT = 4;
   public final static short DISPATCH_PROPERTYPUTREF = 8;

   static
   {
      // Appending "" references COMIUnknownObject, which forces its static initializer to run and
      // load the native library.
      COMIUnknownObject.NATIVE_IF_LIBRARY_NAME = COMIUnknownObject.NATIVE_IF_LIBRARY_NAME
            + "";
   }

   /**
    * Gets the value of the specified property.
    * 
    * @param     dispIdMember         The property's identifier.
    * @return                         The property's value.
    * @throws    AutomationException  Standard error handling.
    */
   public JVariant getProperty(int dispIdMember) throws AutomationException
   {
      return invoke(dispIdMember, DISPATCH_PROPERTYGET, null);
   }

   /**
    * Gets the value of the specified property with parameters.
    * 
    * @param     dispIdMember      The property's identifier.
    * @param     pDispParams       The array of parameters for a function.
    * @return                      The property's value.
    * @throws  AutomationException Standard error handling.
    */
   public JVariant getProperty(int dispIdMember, JVariant[] pDispParams)
         throws AutomationException
   {
      return invoke(dispIdMember, DISPATCH_PROPERTYGET, pDispParams);
   }

   /**
    * Sets the value of the specified property.
    * 
    * @param  dispIdMember            The property's identifier.
    * @param  newValue                The new value of the property.
    * @throws  AutomationException    Standard error handling.
    */
   public void setProperty(int dispIdMember, JVariant newValue)
         throws AutomationException
   {
      invoke(dispIdMember, DISPATCH_PROPERTYPUT, new JVariant[] { newValue });
   }

   /**
    * Sets the value of the specified property using an array of parameters.
    * 
    * @param  dispIdMember            The property's identifier.
    * @param  newValueArray           An array of new parameter values.
    * @throws  AutomationException    Standard error handling.
    */
   public void setProperty(int dispIdMember, JVariant[] newValueArray)
         throws AutomationException
   {
      invoke(dispIdMember, DISPATCH_PROPERTYPUT, newValueArray);
   }

   /**
    * Invokes a method on the specified interface. <br>
    * Typically, this function provides access to properties or methods
    * exposed by OLE Automation objects.
    * 
    * @param  dispIdMember            The identifier of the member to be invoked.
    * @param  dwFlags                 Flags describing the context of the invoke call.
    * @param  pDispParams             The array of parameters for a function.
    * @return                         Return the result requested.
    * @throws  AutomationException    Standard error handling.
    */
   public JVariant invoke(int dispIdMember, int dwFlags, JVariant[] pDispParams)
         throws AutomationException
   {
      // Delegates to the IDispatch wrapper obtained in addNotify().
      return getControlIDisp().invoke(dispIdMember, dwFlags, pDispParams);
   }
}
