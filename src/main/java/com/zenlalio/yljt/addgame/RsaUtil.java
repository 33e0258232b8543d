/*
 * RSA helpers working on Base64 text with PKCS#1 padding. encrypt encrypts UTF-8 text with a
 * caller-supplied X.509 public key, and decrypt reverses Base64 input with the embedded
 * PUBLIC_KEY, 128 bytes at a time. Both return null on any failure instead of throwing.
 */
package com.zenlalio.yljt.addgame;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {

    /**
     * Base64 text of an X.509-encoded RSA public key, used by decrypt.
     */
    private static final String PUBLIC_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC6l1VcRSMuF6DTV0gdCr0oeRgz\n" +
                    "URCnrwu9zB91lMZ44oaQtBQkwmBoaIibzM0on5B8mXxXlEzhyOoj2Ylaskh3quuY\n" +
                    "l2lU5VvkqBLJYZSFlJs9ByZQG5+YhMkwRwzaCw67FJsD/bJTpARLAXJVBKdCj4Fr\n" +
                    "o2y+w/5w6esf7h09CQIDAQAB\n";

    private static final String ALGORITHM = "RSA";

    //获取公钥
    private static PublicKey createPublicKey(String algorithm, String publicKey) throws Exception {
        // The string must be Base64 of X.509 SubjectPublicKeyInfo bytes; anything else makes
        // decoding or generatePublic throw, which both callers turn into null.
        byte[] decode = Base64.decode(publicKey, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decode);
        KeyFactory factory = KeyFactory.getInstance(algorithm);
        return factory.generatePublic(keySpec);
    }

    public static String encrypt(String info, String publicKey) {
        try {
            PublicKey key = createPublicKey(ALGORITHM, publicKey);
            //密码
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

            cipher.init(Cipher.ENCRYPT_MODE, key);

            // Encrypts in a single doFinal, so input longer than one RSA block allows throws and
            // the method returns null.
            byte[] bytes = cipher.doFinal(info.getBytes("UTF-8"));
            // Base64.DEFAULT inserts line breaks into long output.
            return new String(Base64.encode(bytes, Base64.DEFAULT));

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 解密方法
     */
    public static String decrypt(String info) {
        try {
            PublicKey key = createPublicKey(ALGORITHM, PUBLIC_KEY);
            //密码
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

            cipher.init(Cipher.DECRYPT_MODE, key);

            //重要*分段解密
            byte[] bytes = Base64.decode(info, Base64.DEFAULT);
            InputStream inputStream = new ByteArrayInputStream(bytes);
            //输出流
            ByteArrayOutputStream outputSteam = new ByteArrayOutputStream();
            //buffer字节
            byte[] buffer = new byte[128];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                byte[] block;
                //在最后一次的时候，要注意哦
                if (buffer.length == len) {
                    block = buffer;
                } else {
                    //new一个缓冲区，把字节放进去，准备解密
                    block = new byte[len];
                    for (int i = 0; i < len; i++) {
                        block[i] = buffer[i];
                    }
                }
                //解密后写入
                outputSteam.write(cipher.doFinal(block));
            }

            // The joined plaintext is decoded as UTF-8 only after all blocks are done, so a
            // character split across two blocks still decodes.
            String str = new String(outputSteam.toByteArray(), "utf-8");
            return str;
        } catch (Exception e) {
            return null;
        }

    }
}
