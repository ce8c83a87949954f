import java.awt.Frame;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import com.jalnolix.automation.libs.ActiveXMultiDocCtrl;
import com.jalnolix.automation.libs.AutomationException;
import com.jalnolix.automation.libs.AutomationServer;
import com.jalnolix.automation.libs.COMDispatchEvent;
import com.jalnolix.automation.libs.COMIDispatchObject;
import com.jalnolix.automation.libs.GUID;
import com.jalnolix.automation.libs.JVariant;

/**
 * Drives an automation server by its ProgID, then embeds a multi-document control in a Frame.
 */
public class Example
{
   /**
    * The application, receiving its events.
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

      @Override
      protected GUID getEventInterfaceIID()
      {
         return new GUID("5a0c1e2b-3d4f-4a6b-8c9d-0e1f2a3b4c5d");
      }
   }

   /**
    * The multi-document control, passing its events to a listener.
    */
   static class Control extends ActiveXMultiDocCtrl
   {
      /**
       * Constructor.
       *
       * @param listener    Listener for the control's events.
       */
      Control(COMDispatchEvent listener)
      {
         super("3e4f5a6b-7c8d-4e9f-a0b1-c2d3e4f5a6b7", "9c2e3f4a-5b6c-4d7e-8f90-a1b2c3d4e5f6");
         addListener(listener);
      }

      @Override
      protected Map<String, JVariant> getDefaultInitialProps()
      {
         return Collections.emptyMap();
      }
   }

   /**
    * Runs the example.
    *
    * @param  args        ProgID, then the integers to put and to pass.
    * @throws  AutomationException   COM error.
    */
   public static void main(String[] args) throws AutomationException
   {
      // A ProgID and at least one integer are needed. With fewer arguments it prints the usage and
      // returns before connecting to anything.
      if (args.length < 2)
      {
         System.out.println("usage: java -Djava.library.path=target/native -cp target/classes"
               + " example/Example.java <ProgID> <int>...");
         return;
      }
      JVariant[] values = new JVariant[args.length - 1];
      for (int i = 0; i < values.length; i++)
      {
         // args[0] is the ProgID, so values[i] comes from args[i + 1]. For "X 5 7", values is [5,
         // 7]. An argument that is not an integer throws NumberFormatException here.
         values[i] = new JVariant.JIntVariant(Integer.parseInt(args[i + 1]));
      }
      COMDispatchEvent printer = (dispIdMember, pDispParams) ->
      {
         // Every event parameter must hold an integer. A string variant makes getIntValue throw,
         // and that error leaves onEvent.
         int[] params = new int[pDispParams.length];
         for (int i = 0; i < params.length; i++)
         {
            params[i] = pDispParams[i].getIntValue();
         }
         System.out.println("Event " + dispIdMember + ": " + Arrays.toString(params));
         return null;
      };

      Application application = new Application(args[0]);
      System.out.println("Application: " + application.getApplicationName());
      application.setProperty(1, values);
      System.out.println("Property 1: " + application.getProperty(1).getIntValue());
      // The listener is registered only after the property calls, so any events those calls fire
      // are not printed.
      application.addListener(printer);
      application.invoke(2, COMIDispatchObject.DISPATCH_METHOD, values);

      Frame frame = new Frame(args[0]);
      // The same printer receives the events of both the application and the control.
      Control control = new Control(printer);
      frame.add(control);
      frame.pack();
      frame.setVisible(true);
      control.invoke(3, Control.DISPATCH_METHOD, values);
      frame.dispose();
   }
}
