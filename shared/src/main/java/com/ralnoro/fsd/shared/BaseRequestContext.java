package com.ralnoro.fsd.shared;

import com.ralnoro.svcs.authentication.client.SecurityContextHolder;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Default context used when no factory is installed; only the user ID comes from the security
 * context, other values are defaults or null.
 */
public class BaseRequestContext implements RequestContext {

   @Override
   public Locale getLocale() {
      // TODO: Fill this in.  Return a Locale object for the context.
      return Locale.getDefault();
   }

   @Override
   public ResourceBundle getResourceBundle()
   {
       // TODO: Fill this in.
      return null;
   }

   @Override
   public String getApplicationURL()
   {
      // TODO: Fill this in.
      return null;
   }

   @Override
   public String getUserId()
   {
      // Return a logon ID to use as the user ID.
      return SecurityContextHolder.getSecurityContext().getId();
   }

}
