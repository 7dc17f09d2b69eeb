/*
 * Declares a class with no fields, so it carries no decoded data.
 */
package pro.dorlevia.ftl.euvic.core.api.responseModels

class TestPlanResponse
