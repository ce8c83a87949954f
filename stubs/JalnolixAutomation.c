/*
 * Stand-in for the native library JalnolixAutomation (stubs/): not the real bridge to Windows COM.
 * Windows, COM, the automation server application and the ActiveX control are not on this
 * machine, so this file plays all of them, with exactly the JNI methods that the Java classes
 * declare. Its rules:
 * - A stand-in COM object has a reference count, a property bag (dispatch id to the JVariant last
 *   put there) and a list of event sinks (Java objects whose onEvent(int, JVariant[]) it calls).
 *   A pointer is the object's address. Live objects are kept in a list; a pointer that is not in
 *   it is disconnected: an AutomationException from IInvoke, 0 or false elsewhere.
 * - IGetAutomationServer hands out the one running object of a ProgID, created on first use, with
 *   a reference added; a null or blank ProgID throws CO_E_CLASSSTRING.
 * - IAddRef and IRelease return the new count; at 0 the object is freed. IDispose releases once.
 * - IQueryInterface gives the same object with a reference added, or 0 for a null IID.
 * - IInvoke: PROPERTYPUT(REF) keeps the last parameter under the dispatch id, PROPERTYGET returns
 *   it, METHOD fires the event of the same id and parameters to each sink in turn (the way a
 *   server announces what a method did); a sink's exception stays pending for the caller.
 * - IAttach adds the calling Java object once as a sink.
 * - getHwnd gives the component's X11 window through JAWT; loadActiveX creates a control object
 *   (no type library: the named initial properties are not mapped) with the container as its first
 *   sink; getIDispatchPointer hands out that object with a reference added.
 */
#include <jni.h>
#include <jawt_md.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define CO_E_CLASSSTRING         ((jint) 0x800401F3)
#define DISP_E_BADPARAMCOUNT     ((jint) 0x8002000E)
#define DISP_E_MEMBERNOTFOUND    ((jint) 0x80020003)
#define RPC_E_DISCONNECTED       ((jint) 0x80010108)
#define DISPATCH_PROPERTYGET     2
#define DISPATCH_PROPERTYPUT     4
#define DISPATCH_PROPERTYPUTREF  8

/* A kept property (dispatch id and value) or an event sink (dispatch id unused). */
typedef struct Entry
{
   struct Entry *m_pNext;
   jint m_nDispId;
   jobject m_ref;
} Entry;

/* A stand-in COM object. */
typedef struct Object
{
   struct Object *m_pNext;
   jlong m_nRefs;
   char *m_strProgId;   /* ProgID of a running object; NULL for a control */
   Entry *m_pProps;
   Entry *m_pSinks;
} Object;

/* The live objects. */
static Object *s_pLive = NULL;

/* The live object at the address of the pointer, or NULL. */
static Object *findObject(jlong nPointer)
{
   Object *pObject = s_pLive;
   while (pObject != NULL && (jlong) (intptr_t) pObject != nPointer)
   {
      pObject = pObject->m_pNext;
   }
   return pObject;
}

/* The entry of the dispatch id in the list, or NULL. */
static Entry *findEntry(Entry *pEntry, jint nDispId)
{
   while (pEntry != NULL && pEntry->m_nDispId != nDispId)
   {
      pEntry = pEntry->m_pNext;
   }
   return pEntry;
}

/* Appends an entry holding a global reference to the object. */
static void addEntry(JNIEnv *env, Entry **ppList, jint nDispId, jobject object)
{
   Entry *pEntry = calloc(1, sizeof(Entry));
   pEntry->m_nDispId = nDispId;
   pEntry->m_ref = (*env)->NewGlobalRef(env, object);
   while (*ppList != NULL)
   {
      ppList = &(*ppList)->m_pNext;
   }
   *ppList = pEntry;
}

/* Frees a list of entries and their global references. */
static void freeEntries(JNIEnv *env, Entry *pEntry)
{
   while (pEntry != NULL)
   {
      Entry *pNext = pEntry->m_pNext;
      (*env)->DeleteGlobalRef(env, pEntry->m_ref);
      free(pEntry);
      pEntry = pNext;
   }
}

/* Creates a live object with one reference, and the sink if one is given. */
static jlong createObject(JNIEnv *env, const char *strProgId, jobject sink)
{
   Object *pObject = calloc(1, sizeof(Object));
   pObject->m_nRefs = 1;
   pObject->m_strProgId = (strProgId != NULL) ? strdup(strProgId) : NULL;
   if (sink != NULL)
   {
      addEntry(env, &pObject->m_pSinks, 0, sink);
   }
   pObject->m_pNext = s_pLive;
   s_pLive = pObject;
   return (jlong) (intptr_t) pObject;
}

/* Adds a reference; the new count, or 0 for a pointer that is not live. */
static jlong addRef(jlong nPointer)
{
   Object *pObject = findObject(nPointer);
   return (pObject != NULL) ? ++pObject->m_nRefs : 0;
}

/* Releases a reference and frees the object at 0; the new count. */
static jlong release(JNIEnv *env, jlong nPointer)
{
   Object *pObject = findObject(nPointer);
   Object **ppLink = &s_pLive;
   if (pObject == NULL)
   {
      return 0;
   }
   if (--pObject->m_nRefs > 0)
   {
      return pObject->m_nRefs;
   }
   while (*ppLink != pObject)
   {
      ppLink = &(*ppLink)->m_pNext;
   }
   *ppLink = pObject->m_pNext;
   freeEntries(env, pObject->m_pProps);
   freeEntries(env, pObject->m_pSinks);
   free(pObject->m_strProgId);
   free(pObject);
   return 0;
}

/* Throws AutomationException(String, int) with the COM error code. */
static void throwAutomationException(JNIEnv *env, const char *strText, jint hRes)
{
   jclass cls = (*env)->FindClass(env, "com/jalnolix/automation/libs/AutomationException");
   jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;I)V");
   (*env)->Throw(env, (jthrowable) (*env)->NewObject(env, cls, init,
         (*env)->NewStringUTF(env, strText), hRes));
}

JNIEXPORT jlong JNICALL Java_com_jalnolix_automation_libs_COMIUnknownObject_IAddRef(JNIEnv *env,
      jobject self, jlong nPointer)
{
   return addRef(nPointer);
}

JNIEXPORT jlong JNICALL Java_com_jalnolix_automation_libs_COMIUnknownObject_IRelease(JNIEnv *env,
      jobject self, jlong nPointer)
{
   return release(env, nPointer);
}

JNIEXPORT void JNICALL Java_com_jalnolix_automation_libs_COMIUnknownObject_IDispose(JNIEnv *env,
      jobject self, jlong nPointer)
{
   release(env, nPointer);
}

JNIEXPORT jlong JNICALL Java_com_jalnolix_automation_libs_COMIUnknownObject_IQueryInterface(
      JNIEnv *env, jobject self, jlong nPointer, jobject riid)
{
   jmethodID isNull;
   if (riid == NULL)
   {
      return 0;
   }
   isNull = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, riid), "isNull", "()Z");
   if ((*env)->CallBooleanMethod(env, riid, isNull) || addRef(nPointer) == 0)
   {
      return 0;
   }
   return nPointer;
}

JNIEXPORT jobject JNICALL Java_com_jalnolix_automation_libs_COMIDispatchObject_IInvoke(JNIEnv *env,
      jobject self, jlong nPointer, jint nDispId, jint nFlags, jobjectArray params)
{
   Object *pObject = findObject(nPointer);
   jsize nParams = (params != NULL) ? (*env)->GetArrayLength(env, params) : 0;
   Entry *pEntry;

   if (pObject == NULL)
   {
      throwAutomationException(env, "The object is not connected", RPC_E_DISCONNECTED);
      return NULL;
   }
   if (nFlags & (DISPATCH_PROPERTYPUT | DISPATCH_PROPERTYPUTREF))
   {
      jobject value;
      if (nParams == 0)
      {
         throwAutomationException(env, "Invalid number of parameters", DISP_E_BADPARAMCOUNT);
         return NULL;
      }
      value = (*env)->GetObjectArrayElement(env, params, nParams - 1);
      pEntry = findEntry(pObject->m_pProps, nDispId);
      if (pEntry != NULL)
      {
         (*env)->DeleteGlobalRef(env, pEntry->m_ref);
         pEntry->m_ref = (*env)->NewGlobalRef(env, value);
      }
      else
      {
         addEntry(env, &pObject->m_pProps, nDispId, value);
      }
      return NULL;
   }
   if (nFlags & DISPATCH_PROPERTYGET)
   {
      pEntry = findEntry(pObject->m_pProps, nDispId);
      if (pEntry == NULL)
      {
         throwAutomationException(env, "Member not found", DISP_E_MEMBERNOTFOUND);
         return NULL;
      }
      return (*env)->NewLocalRef(env, pEntry->m_ref);
   }
   /* A sink may release the object while it is told: it is held until all are told. */
   pObject->m_nRefs++;
   for (pEntry = pObject->m_pSinks; pEntry != NULL && !(*env)->ExceptionCheck(env);
         pEntry = pEntry->m_pNext)
   {
      jmethodID onEvent = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, pEntry->m_ref),
            "onEvent", "(I[Lcom/jalnolix/automation/libs/JVariant;)"
            "Lcom/jalnolix/automation/libs/JVariant;");
      (*env)->CallObjectMethod(env, pEntry->m_ref, onEvent, nDispId, params);
   }
   release(env, nPointer);
   return NULL;
}

JNIEXPORT jboolean JNICALL Java_com_jalnolix_automation_libs_COMIDispatchObject_IAttach(
      JNIEnv *env, jobject self, jlong nPointer, jobject interfaceIID)
{
   Object *pObject = findObject(nPointer);
   Entry *pEntry;
   if (pObject == NULL)
   {
      return JNI_FALSE;
   }
   for (pEntry = pObject->m_pSinks; pEntry != NULL; pEntry = pEntry->m_pNext)
   {
      if ((*env)->IsSameObject(env, pEntry->m_ref, self))
      {
         return JNI_TRUE;
      }
   }
   addEntry(env, &pObject->m_pSinks, 0, self);
   return JNI_TRUE;
}

JNIEXPORT jlong JNICALL Java_com_jalnolix_automation_libs_AutomationServer_IGetAutomationServer(
      JNIEnv *env, jobject self, jstring automationServerName)
{
   const char *strName;
   Object *pObject = s_pLive;
   jlong nPointer;

   strName = (automationServerName != NULL)
         ? (*env)->GetStringUTFChars(env, automationServerName, NULL) : NULL;
   if (strName == NULL || strName[strspn(strName, " \t\r\n")] == '\0')
   {
      throwAutomationException(env, "Invalid class string", CO_E_CLASSSTRING);
      nPointer = 0;
   }
   else
   {
      while (pObject != NULL
            && (pObject->m_strProgId == NULL || strcmp(pObject->m_strProgId, strName) != 0))
      {
         pObject = pObject->m_pNext;
      }
      if (pObject != NULL)
      {
         pObject->m_nRefs++;
         nPointer = (jlong) (intptr_t) pObject;
      }
      else
      {
         nPointer = createObject(env, strName, NULL);
      }
   }
   if (strName != NULL)
   {
      (*env)->ReleaseStringUTFChars(env, automationServerName, strName);
   }
   return nPointer;
}

JNIEXPORT jlong JNICALL Java_com_jalnolix_automation_libs_ActiveXContainer_getHwnd(JNIEnv *env,
      jobject self)
{
   JAWT awt;
   JAWT_DrawingSurface *pSurface;
   JAWT_DrawingSurfaceInfo *pInfo;
   jlong nHwnd = 0;

   awt.version = JAWT_VERSION_1_4;
   if (!JAWT_GetAWT(env, &awt) || (pSurface = awt.GetDrawingSurface(env, self)) == NULL)
   {
      return 0;
   }
   if ((pSurface->Lock(pSurface) & JAWT_LOCK_ERROR) == 0)
   {
      pInfo = pSurface->GetDrawingSurfaceInfo(pSurface);
      if (pInfo != NULL)
      {
         nHwnd = (jlong) ((JAWT_X11DrawingSurfaceInfo *) pInfo->platformInfo)->drawable;
         pSurface->FreeDrawingSurfaceInfo(pInfo);
      }
      pSurface->Unlock(pSurface);
   }
   awt.FreeDrawingSurface(pSurface);
   return nHwnd;
}

JNIEXPORT jlong JNICALL Java_com_jalnolix_automation_libs_ActiveXContainer_loadActiveX(JNIEnv *env,
      jobject self, jlong nHwnd, jstring clsid, jstring interfaceId, jobjectArray properties)
{
   if (nHwnd == 0 || clsid == NULL || (*env)->GetStringLength(env, clsid) == 0)
   {
      return 0;
   }
   return createObject(env, NULL, self);
}

JNIEXPORT jlong JNICALL Java_com_jalnolix_automation_libs_ActiveXContainer_getIDispatchPointer(
      JNIEnv *env, jobject self, jlong nCppPointer)
{
   return (addRef(nCppPointer) != 0) ? nCppPointer : 0;
}
