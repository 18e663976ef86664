-- The game's runtime event hub: listeners by event name. A listener is a function, or a table
-- whose method named after the event is called.
local Runtime = { listeners = {} }

function Runtime:addEventListener(name, listener)
    local list = self.listeners[name] or {}
    self.listeners[name] = list
    list[#list + 1] = listener
end

function Runtime:removeEventListener(name, listener)
    local list = self.listeners[name] or {}
    for i = #list, 1, -1 do
        if list[i] == listener then
            table.remove(list, i)
        end
    end
end

function Runtime:dispatchEvent(event)
    -- A copy, so listeners added or removed while dispatching take effect from the next event.
    local list = {}
    for i, listener in ipairs(self.listeners[event.name] or {}) do
        list[i] = listener
    end
    for _, listener in ipairs(list) do
        if type(listener) == "function" then
            listener(event)
        else
            listener[event.name](listener, event)
        end
    end
end

return Runtime
