/*
 * Signs a string into a compact HS256 JWS and reads a claim back out. Both directions use the
 * UTF-8 bytes of a shared secret string as the key, and the reader expects the token's claims to
 * hold a "secret" entry.
 */
package com.v2.security;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.lang.Strings;

import java.sql.Date;

public class Jwt {

    protected static String createConnectionJwt(String clientPublicKey, String privateKey)
    {
        byte[] key = privateKey.getBytes(Strings.UTF_8);
        Date now = new Date(System.currentTimeMillis());
        // The string becomes the raw payload rather than a set of claims, and compact() returns
        // the usual header.payload.signature form.
        JwtBuilder jwtBuilder = Jwts.builder().setPayload(clientPublicKey).signWith(SignatureAlgorithm.HS256,key);
        return jwtBuilder.compact();
    }

    protected static String readPublicKeyFromJwt(String jwtToken, String secretKey)
    {
        Claims claims;
        try {

            byte[] key = secretKey.getBytes(Strings.UTF_8);

            claims = Jwts.parser().setSigningKey(key).parseClaimsJws(jwtToken).getBody();
        } catch (JwtException | IllegalArgumentException ex) {
            return "";
        }
        return claims.get("secret").toString();
    }
}
