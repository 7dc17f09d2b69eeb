package pro.dorlevia.ftl.euvic.core.mailSender

import java.security.Provider

/**
 * Security provider the mail sender registers; it adds no algorithms, so the SMTP connection's TLS
 * comes from the platform's providers.
 */
@Suppress("DEPRECATION")
class JSSEProvider : Provider("HarmonyJSSE", 1.0, "Harmony JSSE Provider")
