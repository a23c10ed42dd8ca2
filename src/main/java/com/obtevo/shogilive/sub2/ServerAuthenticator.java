/*
 * Supplies a fixed user name and password for password requests, chosen by the index given at
 * construction. When installed as the default Authenticator, java.net calls
 * getPasswordAuthentication each time a server asks for credentials. Each call builds a new
 * PasswordAuthentication with a fresh char array from the literal. Many indexes share the same
 * pair, and any index outside 0 to 21 gets the same pair as index 21.
 */
package com.obtevo.shogilive.sub2;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public final class ServerAuthenticator extends Authenticator {
   /**
    * Fixed at construction; the lookup ignores the requesting host, port, scheme and prompt.
    */
   public final int index;

   public ServerAuthenticator(int index) {
      this.index = index;
   }

   @Override
   public final PasswordAuthentication getPasswordAuthentication() {
      // Indexes 0, 1 and 19 share one pair. Indexes 3 to 5, 10, 13, 14, 16 to 18 and 20 share a
      // second pair. Indexes 6 to 9, 12 and 21, plus the default, share a third. Indexes 2, 11 and
      // 15 each have their own pair.
      switch(this.index) {
      case 0:
         return new PasswordAuthentication("api_user1", "PASSWORD_1".toCharArray());
      case 1:
         return new PasswordAuthentication("api_user1", "PASSWORD_1".toCharArray());
      case 2:
         return new PasswordAuthentication("api_user2", "PASSWORD_2".toCharArray());
      case 3:
         return new PasswordAuthentication("api_user3", "PASSWORD_3".toCharArray());
      case 4:
         return new PasswordAuthentication("api_user3", "PASSWORD_3".toCharArray());
      case 5:
         return new PasswordAuthentication("api_user3", "PASSWORD_3".toCharArray());
      case 6:
         return new PasswordAuthentication("api_user3", "PASSWORD_4".toCharArray());
      case 7:
         return new PasswordAuthentication("api_user3", "PASSWORD_4".toCharArray());
      case 8:
         return new PasswordAuthentication("api_user3", "PASSWORD_4".toCharArray());
      case 9:
         return new PasswordAuthentication("api_user3", "PASSWORD_4".toCharArray());
      case 10:
         return new PasswordAuthentication("api_user3", "PASSWORD_3".toCharArray());
      case 11:
         return new PasswordAuthentication("api_user4", "PASSWORD_5".toCharArray());
      case 12:
         return new PasswordAuthentication("api_user3", "PASSWORD_4".toCharArray());
      case 13:
         return new PasswordAuthentication("api_user3", "PASSWORD_3".toCharArray());
      case 14:
         return new PasswordAuthentication("api_user3", "PASSWORD_3".toCharArray());
      case 15:
         return new PasswordAuthentication("api_user5", "PASSWORD_1".toCharArray());
      case 16:
         return new PasswordAuthentication("api_user3", "PASSWORD_3".toCharArray());
      case 17:
         return new PasswordAuthentication("api_user3", "PASSWORD_3".toCharArray());
      case 18:
         return new PasswordAuthentication("api_user3", "PASSWORD_3".toCharArray());
      case 19:
         return new PasswordAuthentication("api_user1", "PASSWORD_1".toCharArray());
      case 20:
         return new PasswordAuthentication("api_user3", "PASSWORD_3".toCharArray());
      case 21:
         return new PasswordAuthentication("api_user3", "PASSWORD_4".toCharArray());
      default:
         return new PasswordAuthentication("api_user3", "PASSWORD_4".toCharArray());
      }
   }
}
