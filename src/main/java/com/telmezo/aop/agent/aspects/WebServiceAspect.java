/*
 * Instruments web-service and HTTP client classes at the bytecode level by injecting static calls
 * into WebServiceManager at method entry and at every method exit. canProfile picks the classes
 * and canProfileMethod picks the methods, matching the localName signature string. onMethodEnter
 * then emits the start hook for that signature, and onFinally emits the matching end hook.
 * onFinally runs on normal returns through onMethodExit and on any throwable through the catch-all
 * handler built by visitCode and visitMaxs. One instance serves exactly one method, because the
 * startFinally label is per-instance state.
 */
package com.telmezo.aop.agent.aspects;

import com.telmezo.aop.shared.ApplicareAopManager;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class WebServiceAspect extends BaseAspect implements Opcodes {
	
	/**
	 * Signature keys are compared to mv.localName with equals, in the form
	 * name(fully.qualified.Param,...) with no spaces. Typing them as Object still works because
	 * String.equals accepts any Object.
	 */
	private  static final Object METHOD_RECEIVE = "receive(javax.xml.rpc.handler.MessageContext)" ;	
	private  static final Object METHOD_STUB = "invoke(java.lang.String,java.lang.String,java.util.Map,java.util.Map,java.util.Map)" ;
	private  static final Object METHOD_HANDLE = "handle(java.lang.Class,com.sun.jersey.api.client.ClientRequest)" ;
        private static final  Object GLASSFISH_JERSEY_HANDLE  ="invoke(org.glassfish.jersey.client.ClientRequest)" ;
	private  static final Object METHOD_SPRING_HANDLE = "doInvoke(org.aopalliance.intercept.MethodInvocation)" ;
	private  static final Object METHOD_HTTPSENDER_INVOKE = "invoke(org.apache.axis.MessageContext)" ;
	private  static final Object SOAP_FAULT_HNADLER = "init(javax.xml.namespace.QName,java.lang.String,java.lang.String,javax.xml.soap.Detail)" ;
	private  static final Object SOAP_HANDLER = "init(java.lang.String,java.lang.Throwable)" ;
	private  static final Object APCHE_AXISFAULT = "init(java.lang.String,java.lang.Throwable)" ;
	private  static final Object METHOD_AXIS2_HTTPSENDER_INVOKE = "invoke(org.apache.axis2.context.MessageContext)" ;
	private  static final Object METHOD_AXIS2ENGINE_HTTPSENDER_INVOKE = "send(org.apache.axis2.context.MessageContext)" ;
	private  static final Object METHOD_APACHE_HTTP = "execute(org.apache.http.HttpRequest,org.apache.http.HttpClientConnection,org.apache.http.protocol.HttpContext)" ;
		
	public WebServiceAspect(ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv){
		super(mv);
	}
	
	/**
	 * A fresh aspect per adapter gives each woven method its own startFinally label, instead of
	 * reusing a label already placed in another method.
	 */
	public  Aspect getInstance(ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv) {
		return new WebServiceAspect(mv);
	}

	/**
	 * WSDL4JWrapper is matched on className before any localName check. Every other class goes
	 * through an else-if chain where the first matching signature wins.
	 */
	public void onMethodEnter(ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv) {
		if(mv.className.equals("org.apache.axis2.jaxws.util.WSDL4JWrapper")){

			if(mv.localName.equals("getService(javax.xml.namespace.QName)")){
                                // The receiver object is what identifies the stream to openStream;
                                // the same object is later handed to closeConnection when
                                // getService exits.
                                mv.visitVarInsn(ALOAD, 0 );
                                mv.visitMethodInsn(INVOKESTATIC,  "com/telmezo/aop/shared/WebServiceManager", "openStream", "(Ljava/lang/Object;)V");
			}
		}
		
		else{

			// Leaves the invoked method's name and the WSDL URL string on the stack as the two
			// Object arguments of getContext. The call to getWsdlDocumentUrl assumes the receiver
			// is a JaxWsPortClientInterceptor.
			if(mv.localName.equals(METHOD_SPRING_HANDLE)){

				mv.visitVarInsn(ALOAD,  1 );//methodinvocation
				mv.visitMethodInsn(INVOKEINTERFACE,  "org/aopalliance/intercept/MethodInvocation", "getMethod",  "()Ljava/lang/reflect/Method;");
				mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/reflect/Method", "getName", "()Ljava/lang/String;");
				mv.visitVarInsn(ALOAD, 0);
				mv.visitMethodInsn(INVOKEVIRTUAL, "org/springframework/remoting/jaxws/JaxWsPortClientInterceptor", "getWsdlDocumentUrl", "()Ljava/net/URL;");
				mv.visitMethodInsn(INVOKEVIRTUAL, "java/net/URL", "toString", "()Ljava/lang/String;");


				mv.visitMethodInsn(INVOKESTATIC,  "com/telmezo/aop/shared/WebServiceManager", "getContext", "(Ljava/lang/Object;Ljava/lang/Object;)V");

			}
                        else if(mv.localName.equals(GLASSFISH_JERSEY_HANDLE)){
                          // Passes the request URI from the first argument, which is reloaded at
                          // exit for endJerseyInvocation.
                          mv.visitVarInsn(ALOAD, 1);//request
                          mv.visitMethodInsn(INVOKEVIRTUAL, "org/glassfish/jersey/client/ClientRequest", "getUri", "()Ljava/net/URI;");
                          mv.visitMethodInsn(INVOKESTATIC, "com/telmezo/aop/shared/WebServiceManager", "getJerseyContext", "(Ljava/net/URI;)V");
                        }
			else if(mv.localName.equals(METHOD_RECEIVE)){

				mv.visitVarInsn(ALOAD,  1 );//messagecontext
				mv.visitMethodInsn(INVOKESTATIC,  "com/telmezo/aop/shared/WebServiceManager", "getEndPointAddress", "(Ljava/lang/Object;)V");
			}
			else if(mv.localName.equals(METHOD_STUB)){

				// Slot 0 is this, and each reference parameter takes one slot, so slots 1 to 4 are
				// the two Strings and the first two Maps. The fifth parameter, a Map in slot 5, is
				// not passed to getContext.
				mv.visitVarInsn(ALOAD,  1 );
				mv.visitVarInsn(ALOAD,  2 );
				mv.visitVarInsn(ALOAD,  3 );
				mv.visitVarInsn(ALOAD,  4 );
				mv.visitMethodInsn(INVOKESTATIC,  "com/telmezo/aop/shared/WebServiceManager", "getContext", "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;)V");		
			}
			else if(mv.localName.equals(METHOD_HANDLE)){

				// Slot 1 holds the Class argument and slot 2 the ClientRequest, matching the
				// (Class,Object) descriptor.
				mv.visitVarInsn(ALOAD,  1 );//class
				mv.visitVarInsn(ALOAD,  2 );//request
				mv.visitMethodInsn(INVOKESTATIC,  "com/telmezo/aop/shared/WebServiceManager", "getJerseyContext", "(Ljava/lang/Class;Ljava/lang/Object;)V");		
			}
			else if(mv.localName.equals(METHOD_AXIS2_HTTPSENDER_INVOKE) || mv.localName.equals(METHOD_AXIS2ENGINE_HTTPSENDER_INVOKE)){
				
				// Axis2 invoke and AxisEngine send both carry a MessageContext in slot 1 and share
				// the getHttpSender start hook.
				mv.visitVarInsn(ALOAD,  1 );//messagecontext
				mv.visitMethodInsn(INVOKESTATIC,  "com/telmezo/aop/shared/WebServiceManager", "getHttpSender", "(Ljava/lang/Object;)V");
			}
			else if(mv.localName.equals(METHOD_HTTPSENDER_INVOKE)){
				
				// The Axis 1 sender uses the same start hook as Axis2, and its exit shares
				// endHttpSender with them.
				mv.visitVarInsn(ALOAD,  1 );//messagecontext
				mv.visitMethodInsn(INVOKESTATIC,  "com/telmezo/aop/shared/WebServiceManager", "getHttpSender", "(Ljava/lang/Object;)V");
			}
                        else if(mv.localName.equals(METHOD_APACHE_HTTP)){
								// All three execute arguments are passed so startHttp can see the
								// request, the connection and the context together; endHttp
								// receives the same three on exit.
								mv.visitVarInsn(ALOAD,  1 );//HttpRequest
								mv.visitVarInsn(ALOAD,  2 );//httpclientconnection
								mv.visitVarInsn(ALOAD,  3 );//httpcontext
								mv.visitMethodInsn(INVOKESTATIC,  "com/telmezo/aop/shared/WebServiceManager", "startHttp", "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;)V");
			} 
			else if(mv.localName.startsWith("close") || mv.localName.startsWith("disconnect") || mv.localName.startsWith("finish")){
                                // Prefix matching reaches any profiled method named close*,
                                // disconnect* or finish*, such as closeServer(). It reports the
                                // receiver as closing at entry, before the body runs.
                                mv.visitVarInsn(ALOAD, 0 );
				mv.visitMethodInsn(INVOKESTATIC,  "com/telmezo/aop/shared/WebServiceManager", "closeConnection", "(Ljava/lang/Object;)V");
			} 

		}
	}
       
        /**
         * The start of the protected region that visitMaxs registers; it must be placed by
         * visitCode before visitMaxs refers to it.
         */
        private Label startFinally = new Label();

        public void  visitCode(ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv){
            mv.visitLabel(startFinally);
        }
         
        // wraps the whole method body in a catch-all handler that runs the exit hook and rethrows
        public void visitMaxs(int maxStack, int maxLocals,ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv) {
                Label endFinally = new Label();
                // A null exception type makes the handler catch every Throwable. endFinally serves
                // both as the exclusive end of the range and as the handler start, so the handler
                // code emitted after it is not covered by its own range.
                mv.visitTryCatchBlock(startFinally, endFinally, endFinally, null);
                        mv.visitLabel(endFinally);
                // The caught throwable sits on the stack while onFinally pushes and consumes its
                // own hook arguments, so it is still on top for the rethrow.
                onFinally(ATHROW,mv);
                        mv.visitInsn(ATHROW);     
              
        }    
        
        /**
         * For RETURN and the value-returning opcodes, onFinally runs directly. Its hooks consume
         * everything they push, so a return value already on the stack is left untouched.
         */
        public void onMethodExit(ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv,int opcode) {   
          
           
                if(opcode != ATHROW)
                        onFinally(opcode,mv);
                else{             
                    // Stack trace for an explicit throw: [ex] becomes [ex, ex] after dup, [ex, ex,
                    // name] after the ldc, and [ex, name, ex] after swap. endWithError then pops
                    // name and ex, leaving [ex] for the throw. That throw lies inside the
                    // protected range, so the catch-all handler also runs onFinally.
                    mv.dup();
                    mv.visitLdcInsn(mv.globalName);	
                    mv.swap();
                        mv.visitMethodInsn(INVOKESTATIC,  "com/telmezo/aop/shared/WebServiceManager", "endWithError", "(Ljava/lang/String;Ljava/lang/Object;)V");


                    }
                }           
       
        
        /**
         * Emits the end hook that pairs with each start hook in onMethodEnter, keyed on the same
         * className and localName tests.
         */
        private void onFinally(int opcode,ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv) {

                        if(mv.className.equals("org.apache.axis2.jaxws.util.WSDL4JWrapper")){

                                if(mv.localName.equals("getService(javax.xml.namespace.QName)")){
                                        mv.visitVarInsn(ALOAD, 0 );
                                        // Closes what openStream opened at entry, so a getService
                                        // call is bracketed on both the return path and the throw
                                        // path.
                                        mv.visitMethodInsn(INVOKESTATIC,  "com/telmezo/aop/shared/WebServiceManager", "closeConnection", "(Ljava/lang/Object;)V");
                                }
                        }

                        else{
                                if(mv.localName.equals(GLASSFISH_JERSEY_HANDLE)){
                                  mv.visitVarInsn(ALOAD, 1  );
                                  // The request is reloaded from slot 1 rather than kept from
                                  // entry, which the end hook needs because nothing from
                                  // onMethodEnter stays on the stack.
                                  mv.visitMethodInsn(INVOKEVIRTUAL, "org/glassfish/jersey/client/ClientRequest", "getUri", "()Ljava/net/URI;");
                                  mv.visitMethodInsn(INVOKESTATIC,  "com/telmezo/aop/shared/WebServiceManager", "endJerseyInvocation", "(Ljava/net/URI;)V");

                                }
                                else if(mv.localName.equals(METHOD_SPRING_HANDLE)){

                                mv.visitVarInsn(ALOAD,  1 );//methodinvocation
                                mv.visitMethodInsn(INVOKEINTERFACE,  "org/aopalliance/intercept/MethodInvocation", "getMethod",  "()Ljava/lang/reflect/Method;");
                                mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/reflect/Method", "getName", "()Ljava/lang/String;");
                                        // Three nulls pad the method name out to endInvocation's
                                        // four-Object descriptor, which it shares with the stub
                                        // exit below.
                                        mv.visitInsn(ACONST_NULL);
                                        mv.visitInsn(ACONST_NULL);
                                        mv.visitInsn(ACONST_NULL);

                                mv.visitMethodInsn(INVOKESTATIC,  "com/telmezo/aop/shared/WebServiceManager", "endInvocation", "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;)V");

                                }
                                else if(mv.localName.equals(METHOD_STUB)){

                                // Same four slots as the getContext call at entry, so
                                // endInvocation sees the identical arguments.
                                mv.visitVarInsn(ALOAD,  1 );
                                mv.visitVarInsn(ALOAD,  2 );
                                mv.visitVarInsn(ALOAD,  3 );
                                mv.visitVarInsn(ALOAD,  4 );
                                mv.visitMethodInsn(INVOKESTATIC,  "com/telmezo/aop/shared/WebServiceManager", "endInvocation", "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;)V");	

                                }
                                else if(mv.localName.equals(METHOD_RECEIVE)){
                                mv.visitVarInsn(ALOAD,  1 );//messagecontext

                                mv.visitMethodInsn(INVOKESTATIC,  "com/telmezo/aop/shared/WebServiceManager", "endgetEndPointAddress", "(Ljava/lang/Object;)V");

                                }
                                else if(mv.localName.equals(METHOD_HANDLE)){
                                mv.visitVarInsn(ALOAD,  1 );//class
                                mv.visitVarInsn(ALOAD,  2 );//request
                                mv.visitMethodInsn(INVOKESTATIC,  "com/telmezo/aop/shared/WebServiceManager", "endJerseyInvocation", "(Ljava/lang/Class;Ljava/lang/Object;)V");

                                }
                                else if(mv.localName.equals(METHOD_HTTPSENDER_INVOKE) || mv.localName.equals(METHOD_AXIS2_HTTPSENDER_INVOKE) || mv.localName.equals(METHOD_AXIS2ENGINE_HTTPSENDER_INVOKE)){
                                // All three sender signatures share one end hook, even though
                                // their start hooks sit in separate branches.
                                mv.visitVarInsn(ALOAD,  1 );
                                mv.visitMethodInsn(INVOKESTATIC,  "com/telmezo/aop/shared/WebServiceManager", "endHttpSender", "(Ljava/lang/Object;)V");
                                 } 
                        	else if(mv.localName.equals(METHOD_APACHE_HTTP)){
				              mv.visitVarInsn(ALOAD,  1 );//HttpRequest
				              mv.visitVarInsn(ALOAD,  2 );//httpclientconnection
				              mv.visitVarInsn(ALOAD,  3 );//httpcontext
				              mv.visitMethodInsn(INVOKESTATIC,  "com/telmezo/aop/shared/WebServiceManager", "endHttp", "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;)V");
                                 } 
                                
                                else if(mv.localName.startsWith("connect")){
                                // openStream runs only once connect finishes, on a normal return
                                // or through the catch-all handler. The receiver is the stream key
                                // that a later close*, disconnect* or finish* call passes to
                                // closeConnection.
                                mv.visitVarInsn(ALOAD, 0 );
                                 mv.visitMethodInsn(INVOKESTATIC,  "com/telmezo/aop/shared/WebServiceManager", "openStream", "(Ljava/lang/Object;)V");
                                 } 

                        }
        }

        public boolean canProfileMethod(int access, String name, String desc, String signature, String[] exceptions, String globalName, String localName,ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter mv) {
                // Every hook addresses this as slot 0 and the arguments from slot 1. In a static
                // method the slots shift by one, so static methods are never woven.
                if(isStatic(access))
			return false;

		if(localName.equals(METHOD_RECEIVE)){
			return true;
		}
		else if(localName.equals(METHOD_STUB) ||
				 localName.equals(METHOD_AXIS2_HTTPSENDER_INVOKE) || localName.equals(METHOD_AXIS2ENGINE_HTTPSENDER_INVOKE)||
				 localName.equals("_invoke(java.lang.String,java.lang.Object[])")
				 || localName.equals(METHOD_HANDLE) || localName.equals(METHOD_HTTPSENDER_INVOKE) || localName.equals(METHOD_APACHE_HTTP) || localName.equals(METHOD_SPRING_HANDLE)
                                 || localName.equals(GLASSFISH_JERSEY_HANDLE)){
			return true;
		}
		else if(localName.equals("openServer(java.lang.String,int)")){
			return true;
		}
        else if(localName.equals("closeServer()")){
            return true;
        }
        else if(localName.startsWith("connect(")){
			return true;
		}
		
		else if(localName.startsWith("close") || localName.startsWith("disconnect") || localName.startsWith("finish")){
			return true;
		}
		else if(localName.equals("getService(javax.xml.namespace.QName)")){
			return true;
		}
		else
			return false;
        }
        
	public void setStatus(boolean status) {	
		// The on/off flag lives in the shared WebServiceManager reached through the
		// ApplicareAopManager singleton, not in this per-method instance.
		ApplicareAopManager.getInstance().getWebServiceManager().setStatus(status);
	}

	@Override
	public boolean canProfile(Class<?> clazz) {
		// Checked first, so this class is rejected even if it would also pass the
		// HttpURLConnection subclass test below.
		if(clazz.getName().equals("org.eclipse.osgi.framework.internal.core.BundleURLConnection"))
			return false;
		// Two names are compared case-insensitively and the rest exactly. The isExtends tests also
		// admit subclasses of RemoteException, HttpURLConnection and AxisEngine.
		if(clazz.getName().equalsIgnoreCase("weblogic.wsee.connection.soap.SoapConnection") ||
				 clazz.getName().equals("org.apache.axis2.jaxws.util.WSDL4JWrapper") ||
				 clazz.getName().equals("java.rmi.RemoteException")||
				 InterfaceUtil.isExtends(clazz, "java.rmi.RemoteException") ||
				 clazz.getName().equals("javax.xml.soap.SOAPException")||
				 clazz.getName().equals("org.apache.axis.AxisFault") ||
			     InterfaceUtil.isExtends(clazz, "java.net.HttpURLConnection")||
	     clazz.getName().equals("weblogic.wsee.jaxrpc.StubImpl") ||
	     clazz.getName().equals("test.A") || 
	     clazz.getName().equalsIgnoreCase("weblogic.wsee.ws.WsStub") ||
	     clazz.getName().equals("com.sun.jersey.api.client.WebResource") ||
	     clazz.getName().equals("org.apache.axis.transport.http.HTTPSender") ||	 
	     clazz.getName().equals("org.apache.axis2.engine.AxisEngine") ||
	     clazz.getName().equals("org.apache.axis2.description.OutInAxisOperationClient")||
	    		 InterfaceUtil.isExtends(clazz, "org.apache.axis2.engine.AxisEngine") ||
	     clazz.getName().equals("org.springframework.remoting.jaxws.JaxWsPortClientInterceptor") ||
             clazz.getName().equals("org.glassfish.jersey.client.ClientRuntime")||
	     clazz.getName().equals("org.apache.http.protocol.HttpRequestExecutor"))
			return true;
		
		return false;
	}

	/**
	 * Overloads rather than overrides Object.equals. Any two WebServiceAspect instances compare
	 * equal whatever adapter they hold.
	 */
	public boolean equals(Aspect aspect) {
		if(aspect instanceof WebServiceAspect)
			return true;
		
		return false;
	}

}
