package com.obterex.utils.wellazaSdk;

public final class R
{
    private R()
    {
        
    }
    
}
