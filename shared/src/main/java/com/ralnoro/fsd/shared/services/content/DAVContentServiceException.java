/*
 * Unchecked exception for content service failures; each constructor hands its message and cause
 * straight to RuntimeException, so callers need not declare it.
 */
package com.ralnoro.fsd.shared.services.content;

public class DAVContentServiceException extends RuntimeException
{
   private static final long serialVersionUID = 1L;


   public DAVContentServiceException()
   {
      super();
   }

   public DAVContentServiceException(String message, Throwable cause)
   {
      super(message, cause);
   }

   public DAVContentServiceException(String message)
   {
      super(message);
   }

   public DAVContentServiceException(Throwable cause)
   {
      super(cause);
   }
}
