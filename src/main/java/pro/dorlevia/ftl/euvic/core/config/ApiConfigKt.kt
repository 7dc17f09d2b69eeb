package pro.dorlevia.ftl.euvic.core.config
