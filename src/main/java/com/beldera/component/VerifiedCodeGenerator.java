/*
 * Builds image captchas: generateVerifyCode picks random characters and outputImage draws a given
 * code into a PNG stream. The two methods share only one SecureRandom, so the caller must keep the
 * code itself to check answers later.
 */
package com.beldera.component;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * 图形验证码：生成随机字符，并画成 PNG 图片
 */
public final class VerifiedCodeGenerator {

    private static final Random RANDOM = new SecureRandom();

    private VerifiedCodeGenerator() {
    }

    /**
     * 从 sources 中随机取 verifySize 个字符
     */
    public static String generateVerifyCode(int verifySize, String sources) {
        StringBuilder code = new StringBuilder(verifySize);
        for (int i = 0; i < verifySize; i++) {
            // Each character is picked independently, so repeats can occur; an empty sources
            // string makes nextInt throw.
            code.append(sources.charAt(RANDOM.nextInt(sources.length())));
        }
        return code.toString();
    }

    /**
     * 把 code 画成 w x h 的 PNG 写入 os：浅色底、少量干扰线，字符深色、略微倾斜
     */
    public static void outputImage(int w, int h, OutputStream os, String code) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(240, 240, 240));
        g.fillRect(0, 0, w, h);
        // Eight interference lines in light colours, each channel between 150 and 219.
        for (int i = 0; i < 8; i++) {
            g.setColor(randomColor(150, 220));
            g.drawLine(RANDOM.nextInt(w), RANDOM.nextInt(h), RANDOM.nextInt(w), RANDOM.nextInt(h));
        }
        // Font height is three fifths of the image height, e.g. 30 for h = 50.
        int fontSize = h * 3 / 5;
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, fontSize));
        // Splits the width into length + 1 slots; for w = 100 and four characters, step is 20.
        int step = w / (code.length() + 1);
        for (int i = 0; i < code.length(); i++) {
            // nextInt(31) gives 0 to 30, so the tilt lies between -15 and +15 degrees.
            double angle = Math.toRadians(RANDOM.nextInt(31) - 15);
            // Character i starts at the middle of its slot plus 4 pixels: with step 20 the x
            // values are 14, 34, 54 and 74.
            int x = step * i + step / 2 + 4;
            // Baseline near the vertical centre: for h = 50 and font size 30 it is (50 + 30) / 2 -
            // 4 = 36.
            int y = (h + fontSize) / 2 - 4;
            g.setColor(randomColor(20, 110));
            g.rotate(angle, x, y);
            g.drawString(String.valueOf(code.charAt(i)), x, y);
            // Undoes the rotation so the next character is drawn on an unrotated canvas.
            g.rotate(-angle, x, y);
        }
        g.dispose();
        ImageIO.write(image, "png", os);
    }

    private static Color randomColor(int from, int to) {
        // Each channel lies in [from, to - 1]; from must be less than to or nextInt throws.
        return new Color(from + RANDOM.nextInt(to - from), from + RANDOM.nextInt(to - from), from + RANDOM.nextInt(to - from));
    }
}
