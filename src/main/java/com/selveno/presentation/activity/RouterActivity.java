/*
 * Routes deep links. onCreate reads the "location" query parameter and looks it up in routeMap to
 * get a RouteHandler class name. It then creates that handler through its public no-argument
 * constructor and delegates the URI to it. A missing URI or location opens the home page. An
 * unmapped location uses DefaultRouteHandler. A handler that cannot be created is logged and also
 * leads to the home page.
 */
package com.selveno.presentation.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import deeplink.DefaultRouteHandler;
import deeplink.RegisterHandler;
import deeplink.RouteHandler;

import com.selveno.presentation.activity.landingpage.HomePageActivity;

import logging.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import koin.locator.ServiceLocator;

public class RouterActivity extends AppCompatActivity {

    /**
     * Maps location values to handler class names; registerRoutes fills it with the single
     * "register" entry.
     */
    private HashMap<String,String> routeMap;
    private Context activityContext;
    /**
     * Obtained in onCreate before createRouteHandler runs, so the catch blocks can log.
     */
    private Logger logger;

    private String getLocationParameter(Uri uri){
        return uri.getQueryParameter("location");
    }

    private RouteHandler createRouteHandler(String className){

        Class<?> handlerClazz = null;
        Constructor<?> handlerConstructor = null;
        RouteHandler routeHandlerInstance = null;

        try {
            handlerClazz = Class.forName(className);
            if (handlerClazz != null) {
                // getConstructor finds only a public constructor with no parameters. Handler
                // classes without one fail with NoSuchMethodException.
                handlerConstructor = handlerClazz.getConstructor();
                if (handlerConstructor != null) {
                    routeHandlerInstance = (RouteHandler) handlerConstructor.newInstance();
                }
            }
        } catch (ClassNotFoundException e) {
            // Each reflection failure is logged with the message and leaves routeHandlerInstance
            // null, which onCreate turns into opening the home page.
            logger.log("RouterActivity", 'e', e.getMessage(), true);
        } catch (NoSuchMethodException e) {
            logger.log("RouterActivity", 'e', e.getMessage(), true);
        } catch (IllegalAccessException e) {
            logger.log("RouterActivity", 'e', e.getMessage(), true);
        } catch (InstantiationException e) {
            logger.log("RouterActivity", 'e', e.getMessage(), true);
        } catch (InvocationTargetException e) {
            logger.log("RouterActivity", 'e', e.getMessage(), true);
        }

        return routeHandlerInstance;
    }

    private String resolveRouteClassName(String mappedRouteName){

        if(routeMap.containsKey(mappedRouteName)){
            return routeMap.get(mappedRouteName);
        }else{
            // An unmapped name returns "", and onCreate replaces that with DefaultRouteHandler.
            return "";
        }
    }

    private void openHomePage(){
        HomePageActivity.open(activityContext);
    }

    private void registerRoutes(){
        routeMap = new HashMap<>();
        routeMap.put("register",RegisterHandler.class.getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityContext = this;
        logger = ServiceLocator.get(Logger.class);

        // Must run before resolveRouteClassName, which reads routeMap.
        registerRoutes();

        Uri routerUri = getIntent().getData();
        if(routerUri == null){
            openHomePage();
            return;
        }

        String mappedRouteName = getLocationParameter(routerUri);
        // For "?location=register", RegisterHandler is chosen. For "?location=other",
        // DefaultRouteHandler is chosen. With no location or an empty one, the home page opens.
        if(mappedRouteName == null || mappedRouteName.isEmpty()){
            openHomePage();
            return;
        }

        //Resolve the handler class for the route
        String mappedRouteClassName = resolveRouteClassName(mappedRouteName);
        if(mappedRouteClassName == null || mappedRouteClassName.isEmpty()){
            mappedRouteClassName = DefaultRouteHandler.class.getName();
        }

        //Create handler
        RouteHandler routeHandler = createRouteHandler(mappedRouteClassName);
        if(routeHandler == null){
            openHomePage();
            return;
        }

        //Delegate handling to the corresponding handler
        routeHandler.handle(activityContext, routerUri);
    }
}
