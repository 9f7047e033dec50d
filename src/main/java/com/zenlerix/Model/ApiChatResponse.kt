/*
 * Groups three Profile objects (family, preferences and profile), each null until set.
 */
package com.zenlerix.Model

class ApiChatResponse
{
    var family : Profile? = null

    var preferences: Profile? = null

    var profile: Profile? = null

}
