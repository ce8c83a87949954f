package com.jalnolix.automation.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * An automation server driven through the library's classes, on the native stand-in.
 */
public class AutomationServerTest
{
   /**
    * The application class, as a caller writes it.
    */
   static class Application extends AutomationServer
   {
      /**
       * Connects to the application.
       *
       * @param strProgId   ProgID of the application.
       * @throws  AutomationException   COM error.
       */
      Application(String strProgId) throws AutomationException
      {
         super(strProgId);
      }
   }

   /**
    * An application class that receives the server's events.
    */
   static class EventApplication extends Application
   {
      /**
       * Connects to the application.
       *
       * @param strProgId   ProgID of the application.
       * @throws  AutomationException   COM error.
       */
      EventApplication(String strProgId) throws AutomationException
      {
         super(strProgId);
      }

      /**
       * Overriding the event IID is what lets addListener succeed. The plain Application gets
       * false.
       */
      @Override
      protected GUID getEventInterfaceIID()
      {
         return new GUID("5a0c1e2b-3d4f-4a6b-8c9d-0e1f2a3b4c5d");
      }
   }

   /**
    * A document class, taken from an application.
    */
   static class Document extends AutomationServer
   {
      /**
       * Takes the document interface from another object.
       *
       * @param object      Object holding the document.
       * @throws  AutomationException   COM error.
       */
      Document(COMIUnknownObject object) throws AutomationException
      {
         super(object);
      }

      /**
       * This IID is queried from the object passed to the constructor. The anonymous subclass
       * without this override gets a null object.
       */
      @Override
      protected GUID getInterfaceIID()
      {
         return new GUID("7b1d2f3a-4c5e-4f60-9a1b-2c3d4e5f6a7b");
      }
   }

   /**
    * A listener that records the events it receives.
    */
   static class Recorder implements COMDispatchEvent
   {
      @Override
      public JVariant onEvent(int dispIdMember, JVariant[] pDispParams)
      {
         m_events.add(dispIdMember);
         // The caller's array is kept by reference, and the assertSame in receivesEvents relies on
         // it.
         m_params = pDispParams;
         return null;
      }

      /**
       * Identifiers of the events received, in order.
       */
      List<Integer> m_events = new ArrayList<Integer>();

      /**
       * Parameters of the last event.
       */
      JVariant[] m_params;
   }

   /**
    * Connecting by ProgID; an empty ProgID is a COM error with its code.
    */
   @Test
   public void connectsByProgId() throws AutomationException
   {
      Application application = new Application(PROGID);

      assertFalse(application.isNull());
      assertEquals("JalnolixXML", application.getApplicationName());
      // Two separate connections to the same ProgID compare equal.
      assertEquals(application, new Application(PROGID));
      try
      {
         new Application("");
         fail();
      }
      catch (AutomationException e)
      {
         // The COM code is appended to the message in parentheses, and only that suffix is
         // checked.
         assertTrue(e.getMessage(), e.getMessage().endsWith("(COM error code 499)"));
      }
   }

   /**
    * Properties through IDispatch; a missing property and a released object are errors.
    */
   @Test
   public void setsAndGetsProperties() throws AutomationException
   {
      Application application = new Application(PROGID);
      // For this ProgID a single release brings the object to null.
      Application released = new Application("JalnolixXML.Application.Released");

      application.setProperty(7, new JVariant.JIntVariant(42));
      assertEquals(42, application.getProperty(7).getIntValue());
      try
      {
         // Property 8 was never set, so reading it is a COM error.
         application.getProperty(8);
         fail();
      }
      catch (AutomationException e)
      {
         assertTrue(e.getMessage(), e.getMessage().endsWith("(COM error code 3)"));
      }
      assertTrue(released.release());
      try
      {
         // Once released, the object fails with the NULL-object message rather than a COM code.
         released.invoke(1, COMIDispatchObject.DISPATCH_METHOD, null);
         fail();
      }
      catch (AutomationException e)
      {
         assertTrue(e.getMessage(), e.getMessage().startsWith("Attempt to access NULL object"));
      }
   }

   /**
    * A listener receives the events until it is removed; its error reaches the caller.
    */
   @Test
   public void receivesEvents() throws AutomationException
   {
      EventApplication application = new EventApplication(PROGID);
      Recorder recorder = new Recorder();
      JVariant[] params = { new JVariant.JIntVariant(5) };

      assertTrue(application.addListener(recorder));
      application.invoke(12, COMIDispatchObject.DISPATCH_METHOD, params);
      assertEquals(Arrays.asList(12), recorder.m_events);
      assertSame(params, recorder.m_params);
      assertTrue(application.removeListener(recorder));
      // After removal, member 13 is not recorded.
      application.invoke(13, COMIDispatchObject.DISPATCH_METHOD, params);
      assertEquals(Arrays.asList(12), recorder.m_events);
      // The result is false, not an exception, because Application has no event interface IID.
      assertFalse(new Application(PROGID).addListener(new Recorder()));
      EventApplication released = new EventApplication(PROGID);
      released.dispose();
      // A disposed object also refuses listeners by returning false.
      assertFalse(released.addListener(recorder));

      // The recorder was removed, so this throwing listener is the only one left, and invoke
      // rethrows its exception with the message unchanged.
      application.addListener((dispIdMember, pDispParams) ->
      {
         throw new AutomationException("refused");
      });
      try
      {
         application.invoke(14, COMIDispatchObject.DISPATCH_METHOD, params);
         fail();
      }
      catch (AutomationException e)
      {
         assertEquals("refused", e.getMessage());
      }
   }

   /**
    * References added and released; a released object can't be released again.
    */
   @Test
   public void countsReferences() throws AutomationException
   {
      Application application = new Application("JalnolixXML.Application.Lifetime");

      // addRef makes two references, so the first release returns false and leaves the object
      // non-null. The second returns true.
      application.addRef();
      assertFalse(application.release());
      assertFalse(application.isNull());
      assertTrue(application.release());
      assertTrue(application.isNull());
      try
      {
         // A third release throws instead of returning.
         application.release();
         fail();
      }
      catch (AutomationException e)
      {
         assertEquals("Object already released", e.getMessage());
      }
      application = new Application("JalnolixXML.Application.Lifetime");
      // dispose alone leaves the object null, with no matching release calls.
      application.dispose();
      assertTrue(application.isNull());
   }

   /**
    * A document taken from the application; no interface for the null IID or a null object.
    */
   @Test
   public void takesDocumentFromApplication() throws AutomationException
   {
      Application application = new Application(PROGID);
      Application released = new Application("JalnolixXML.Application.Gone");
      Document document = new Document(application);

      assertFalse(document.isNull());
      // The document equals the application it was taken from.
      assertEquals(application, document);
      // Without a getInterfaceIID override, the null IID gives a null object.
      assertTrue(new AutomationServer(application) {}.isNull());
      released.dispose();
      // A disposed source yields a null document, not an exception.
      assertTrue(new Document(released).isNull());
   }

   /**
    * ProgID of the application.
    */
   private static final String PROGID = "JalnolixXML.Application.2006";
}
