/*
 * Maps a user id and locale to a display name; DEFAULT is one shared resolver that returns the id
 * unchanged and ignores the locale.
 */
package com.ralnoro.fsd.shared.services.content;

import java.util.Locale;

public interface ContentUserNameResolver
{
   public String getUserName(String userId, Locale locale);

   public class DefaultContentUserNameResolver implements ContentUserNameResolver {

      @Override
      public String getUserName(String userId, Locale locale) {
         return userId;
      }
   }

   public static final DefaultContentUserNameResolver DEFAULT = new DefaultContentUserNameResolver();
}
